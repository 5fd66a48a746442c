/*
 * Exposes BatchFilterAdapter's rows, expansion and listener under this tab's names, by delegation.
 */
package app.ui.assignment

import co.classplus.app.ui.common.bottomSheet.MyBottomSheetDTO
import fees.ui.BatchFilterAdapter

/** The batches or courses of a profile tab's filter, each with a tick: [BatchFilterAdapter] under the names this tab uses. */
open class SelectionAdapter : BatchFilterAdapter() {

    interface SelectionListener {
        fun onAllSelected(allSelected: Boolean)
        fun onSelectionCountChanged(selectedItems: Int)
    }

    /**
     * Each item becomes an id-to-text pair, in the given order.
     */
    fun setItems(items: List<MyBottomSheetDTO>) = setRows(items.map { it.id to it.text })

    fun toggleViewMore() = toggleExpanded()

    fun isViewMoreExpanded(): Boolean = isExpanded()

    /**
     * Wraps the tab's listener in a BatchFilterListener, so only the most recently set listener is
     * active.
     */
    fun setSelectionListener(listener: SelectionListener) = setListener(object : BatchFilterListener {
        override fun onSelectAllChanged(selectAll: Boolean) = listener.onAllSelected(selectAll)
        override fun onCountChanged(selectedCount: Int) = listener.onSelectionCountChanged(selectedCount)
    })
}
