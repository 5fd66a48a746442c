/*
 * Lets the user tick items of a list and press submit, changing the caller's Selectable objects in
 * place. The caller hands in the list and sets a submit listener, then after onSubmit reads the
 * same list back through getItems. Work that needs the list on screen goes through runWhenReady,
 * which queues it until onViewCreated has built the adapter.
 */
package co.classplus.app.ui.common.utils.multiitemselector

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.ui.base.Selectable
import co.rios.vmkev.R
import selectable.OnSelectionChangedListener
import selectable.SelectableViewHolder

/**
 * A list of items to tick (one or, with allowMultiple, many) and a submit button; the items keep
 * their ticks (Selectable.isSelected) for the caller to read with getItems().
 */
class MultiItemSelectorFragment : Fragment() {

    /**
     * Carries no data; the listener reads the ticks from getItems.
     */
    fun interface OnSubmitListener {
        fun onSubmit()
    }

    private var items = ArrayList<Selectable>()
    private var submitListener: OnSubmitListener? = null
    /**
     * Work queued by runWhenReady while there is no list; onViewCreated drains it once.
     */
    private val pending = ArrayList<Runnable>()
    private var list: RecyclerView? = null

    fun setOnSubmitListener(listener: OnSubmitListener) {
        submitListener = listener
    }

    /**
     * Replaces the list without redrawing; call refreshItems afterwards if the view already
     * exists.
     */
    fun setItems(items: ArrayList<Selectable>) {
        this.items = items
    }

    fun getItems(): ArrayList<Selectable> = items

    fun refreshItems() {
        list?.adapter?.notifyDataSetChanged()
        // The empty message follows the list size at each refresh.
        view?.findViewById<TextView>(R.id.tv_no_items)?.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }

    /** Runs [runnable] now if the list is shown, else as soon as it is. */
    fun runWhenReady(runnable: Runnable) {
        if (list != null) runnable.run() else pending += runnable
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_multi_item_selector, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val allowMultiple = requireArguments().getBoolean(PARAM_ALLOW_MULTIPLE)
        view.findViewById<Button>(R.id.btn_submit).apply {
            text = requireArguments().getString(PARAM_SUBMIT_TEXT)
            setOnClickListener { submitListener?.onSubmit() }
        }
        val listener = OnSelectionChangedListener { item, isSelected ->
            if (isSelected && !allowMultiple) items.filter { it !== item && it.isSelected }.forEach {
                it.isSelected = false
                list?.adapter?.notifyItemChanged(items.indexOf(it))
            }
            item.isSelected = isSelected
        }
        list = view.findViewById<RecyclerView>(R.id.rv_items).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = object : RecyclerView.Adapter<SelectableViewHolder>() {
                override fun getItemCount() = items.size
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    SelectableViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_selectable, parent, false))
                override fun onBindViewHolder(holder: SelectableViewHolder, position: Int) =
                    holder.bind(items[position], items[position].isSelected, listener)
            }
        }
        // The copy runs after the queue is cleared, so a runnable that calls runWhenReady runs at
        // once instead of changing the list being iterated.
        pending.toList().also { pending.clear() }.forEach { it.run() }
        refreshItems()
    }

    override fun onDestroyView() {
        // With the list set to null, later runWhenReady calls go to the queue until a new view
        // exists.
        list = null
        super.onDestroyView()
    }

    companion object {
        @JvmField
        val TAG: String = MultiItemSelectorFragment::class.java.simpleName
        private const val PARAM_SUBMIT_TEXT = "PARAM_SUBMIT_TEXT"
        private const val PARAM_ALLOW_MULTIPLE = "PARAM_ALLOW_MULTIPLE"

        @JvmStatic
        fun newInstance(items: ArrayList<Selectable>, submitText: String, allowMultiple: Boolean) =
            MultiItemSelectorFragment().apply {
                this.items = items
                arguments = Bundle().apply {
                    putString(PARAM_SUBMIT_TEXT, submitText)
                    putBoolean(PARAM_ALLOW_MULTIPLE, allowMultiple)
                }
            }
    }
}
