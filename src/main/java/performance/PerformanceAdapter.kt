/*
 * Lists the filter button at position 0 and one row per test after it, so every test position is
 * shifted by one. The view type is the layout id itself, which onCreateViewHolder inflates
 * directly. setLoading changes only the button's label and redraws just position 0. Test taps go
 * to the click listener, and button taps go to onFilterClick with the filter kind.
 */
package performance

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.constants.DateUtils2
import co.classplus.app.data.model.student.dashboard.StudentBatchTest
import co.rios.vmkev.R

/**
 * The performance tab's list: a filter button above the student's tests, each with its date and marks.
 * [setLoading] marks the filter button as in use (filters applied); [isCourse]: the tests are course tests.
 */
class PerformanceAdapter(
    private val context: Context?,
    private val tests: ArrayList<StudentBatchTest>,
    private val isCourse: Boolean,
    private val onFilterClick: (Int) -> Unit,
) : RecyclerView.Adapter<PerformanceAdapter.Holder>() {

    /** Told when the list is set up; no calls yet. */
    interface OnReadyListener

    interface OnTestClickListener {
        fun onTestClicked(studentBatchTest: StudentBatchTest?)
    }

    private var readyListener: OnReadyListener? = null
    private var testClickListener: OnTestClickListener? = null
    private var filtersApplied = false

    fun setOnReadyListener(listener: OnReadyListener) {
        readyListener = listener
    }

    fun setOnTestClickListener(listener: OnTestClickListener) {
        testClickListener = listener
    }

    fun clear() {
        tests.clear()
        notifyDataSetChanged()
    }

    fun setLoading(isLoading: Boolean) {
        filtersApplied = isLoading
        notifyItemChanged(0)
    }

    /**
     * One more than the tests to make room for the filter button, so an empty list still shows the
     * button.
     */
    override fun getItemCount() = tests.size + 1

    override fun getItemViewType(position: Int) = if (position == 0) R.layout.item_tab_filter else R.layout.item_profile_test

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        if (position == 0) {
            (holder.itemView as TextView).setText(if (filtersApplied) R.string.filters_applied else R.string.filter)
            holder.itemView.setOnClickListener { onFilterClick(if (isCourse) 2 else 1) }
            return
        }
        // Position minus one because the button takes position 0; position 3 shows tests[2].
        val test = tests[position - 1]
        holder.title.text = test.testName
        holder.info.text = DateUtils2.format(test.startTime, UTC_PATTERN, DateUtils2.DATE_FORMAT)
        // Missing marks show as 0. Without a context the text is set to null.
        holder.result.text = context?.getString(R.string.marks_of, formatMarks(test.marks ?: 0.0), formatMarks(test.maxMarks))
        holder.itemView.setOnClickListener { testClickListener?.onTestClicked(test) }
    }

    /**
     * Whole numbers lose the decimal: 12.0 gives "12", while 12.5 stays "12.5".
     */
    private fun formatMarks(marks: Double) = if (marks % 1 == 0.0) marks.toInt().toString() else marks.toString()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        // Looked up on first use, then kept for the holder's life.
        val title: TextView by lazy { view.findViewById(R.id.tv_title) }
        val info: TextView by lazy { view.findViewById(R.id.tv_info) }
        val result: TextView by lazy { view.findViewById(R.id.tv_result) }
    }

    private companion object {
        const val UTC_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
    }
}
