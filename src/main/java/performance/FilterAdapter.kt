/*
 * Wraps the inherited selection listener in this tab's callback names and passes each selection
 * change straight through.
 */
package performance

import app.ui.assignment.SelectionAdapter

/** The batches or courses of the performance tab's filter: [SelectionAdapter] under the names this tab uses. */
class FilterAdapter : SelectionAdapter() {

    /**
     * Mirrors the inherited SelectionListener; all-selected and count changes arrive unchanged.
     */
    interface SelectionCallback {
        fun onAllSelectedChanged(isSelected: Boolean)
        fun onCountChanged(count: Int)
    }

    fun resetSelection() = clearSelection()

    fun setSelectionListener(callback: SelectionCallback) = setSelectionListener(object : SelectionListener {
        override fun onAllSelected(allSelected: Boolean) = callback.onAllSelectedChanged(allSelected)
        override fun onSelectionCountChanged(selectedItems: Int) = callback.onCountChanged(selectedItems)
    })
}
