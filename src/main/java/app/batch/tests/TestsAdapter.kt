/*
 * Shows headings and tests as two view types, picked by row class, and hands each row with the
 * listener to its holder's bind.
 */
package app.batch.tests

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * The test list: status headings and test rows. It keeps its own copy of the rows, so the list
 * it starts from (the view model's cache) stays as it is.
 */
class TestsAdapter(
    items: List<TestListUiModel>,
    private val listener: TestInteractionListener,
) : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * A copy, so edits to the view model's cache do not change the rows until submitList.
     */
    private val items = ArrayList(items)

    @SuppressLint("NotifyDataSetChanged")
    fun submitList(list: List<TestListUiModel>) {
        val rows = ArrayList(list)
        items.clear()
        items.addAll(rows)
        notifyDataSetChanged()
    }

    /**
     * Any row that is not a heading is treated as a test.
     */
    override fun getItemViewType(position: Int) = if (items[position] is TestStatusUiModel) TYPE_STATUS else TYPE_TEST

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        if (viewType == TYPE_STATUS) TestStatusViewHolder.create(parent) else TestItemViewHolder.create(parent)

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) = holder.bind(items[position], listener)

    override fun getItemCount() = items.size

    private companion object {
        const val TYPE_STATUS = 0
        const val TYPE_TEST = 1
    }
}
