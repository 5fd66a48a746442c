/*
 * Keeps (id, name) rows and a set of selected ids, drawn as checkboxes. Bulk changes go through
 * changed(), which redraws the list and reports the selected count and the all-selected flag. A
 * single tick reports the same from its checkbox callback.
 */
package fees.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.batch.list.BatchList
import co.rios.vmkev.R

/**
 * The batches of the fee filter (or any named items: [setRows]), each with a tick. Collapsed it shows the first [COLLAPSED_COUNT];
 * the listener hears the selected count and whether all are selected.
 */
open class BatchFilterAdapter : RecyclerView.Adapter<BatchFilterAdapter.BatchViewHolder>() {

    interface BatchFilterListener {
        fun onSelectAllChanged(selectAll: Boolean)
        fun onCountChanged(selectedCount: Int)
    }

    /**
     * Rows in display order, each id with its label.
     */
    private val batches = ArrayList<Pair<Int, String?>>()
    /**
     * Its size is the selected count, since duplicates collapse.
     */
    private val selectedIds = LinkedHashSet<Int>()
    private var listener: BatchFilterListener? = null
    private var expanded = false

    fun setListener(listener: BatchFilterListener) {
        this.listener = listener
    }

    fun setBatches(batches: List<BatchList>) = setRows(batches.map { it.id to it.name })

    /** The items to list, each an id and its name. */
    fun setRows(rows: List<Pair<Int, String?>>) {
        this.batches.clear()
        this.batches.addAll(rows)
        // Keeps only the selections still among the new rows. For example, selected {1,4} with new
        // ids 1,2,3 leaves {1}.
        selectedIds.retainAll(rows.map { it.first }.toSet())
        changed()
    }

    fun selectAll() {
        selectedIds.addAll(batches.map { it.first })
        changed()
    }

    fun deselectAll() {
        selectedIds.clear()
        changed()
    }

    fun clearSelection() = deselectAll()

    fun setSelectedIds(ids: HashSet<Int>) {
        // Adds to the current selection rather than replacing it, and ignores ids that are not
        // among the rows.
        selectedIds.addAll(ids.filter { id -> batches.any { it.first == id } })
        changed()
    }

    fun getSelectedIds(): Collection<Int> = ArrayList(selectedIds)

    fun isExpanded() = expanded

    fun toggleExpanded() {
        expanded = !expanded
        notifyDataSetChanged()
    }

    private fun changed() {
        notifyDataSetChanged()
        listener?.onCountChanged(selectedIds.size)
        // Needs at least one row, so an empty list never reports all selected.
        listener?.onSelectAllChanged(batches.isNotEmpty() && selectedIds.size == batches.size)
    }

    /**
     * Collapsed, 8 rows show 5 and 3 rows show 3.
     */
    override fun getItemCount() = if (expanded) batches.size else minOf(batches.size, COLLAPSED_COUNT)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BatchViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_batch_filter, parent, false) as CheckBox)

    override fun onBindViewHolder(holder: BatchViewHolder, position: Int) {
        val (id, name) = batches[position]
        // The old listener is cleared first, so setting isChecked on a recycled box doesn't fire
        // the previous row's callback.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.text = name
        holder.checkBox.isChecked = id in selectedIds
        holder.checkBox.setOnCheckedChangeListener { _, checked ->
            if (checked) selectedIds.add(id) else selectedIds.remove(id)
            listener?.onCountChanged(selectedIds.size)
            listener?.onSelectAllChanged(selectedIds.size == batches.size)
        }
    }

    class BatchViewHolder(val checkBox: CheckBox) : RecyclerView.ViewHolder(checkBox)

    companion object {
        const val COLLAPSED_COUNT = 5
    }
}
