/*
 * A fun interface, so a Kotlin lambda can serve as the selection callback.
 */
package selectable

import co.classplus.app.ui.base.Selectable

/** Told when a row of a multi-select list is ticked or unticked. */
fun interface OnSelectionChangedListener {
    fun onSelectionChanged(item: Selectable, isSelected: Boolean)
}
