/*
 * Renames BatchFilterAdapter's selection methods and listener for the paid-fees screen; every
 * method here forwards to the base method of the same meaning.
 */
package batches

import fees.ui.BatchFilterAdapter

/** The batch filter's adapter under the names the paid-fees screen uses; the body is [BatchFilterAdapter]'s. */
class BatchSelectionAdapter : BatchFilterAdapter() {

    /**
     * A listener need only implement the two renamed callbacks, because the base callbacks forward
     * to them by default.
     */
    interface OnSelectionChangeListener : BatchFilterListener {
        fun onAllSelectionChanged(allSelected: Boolean)
        fun onSelectedCountChanged(selectedCount: Int)
        override fun onSelectAllChanged(selectAll: Boolean) = onAllSelectionChanged(selectAll)
        override fun onCountChanged(selectedCount: Int) = onSelectedCountChanged(selectedCount)
    }

    fun setSelectionListener(listener: OnSelectionChangeListener) = setListener(listener)

    fun setSelectedBatches(ids: HashSet<Int>) = setSelectedIds(ids)

    fun getSelectedBatchIds() = getSelectedIds()

    /** Shows all batches or the first few. */
    fun refreshBatches() = toggleExpanded()
}
