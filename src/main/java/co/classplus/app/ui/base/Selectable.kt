/*
 * Implemented by list items whose tick state the list toggles.
 */
package co.classplus.app.ui.base

/** An item of a multi-select list: the name it shows and whether it is ticked. */
interface Selectable {
    val itemName: String?
    var isSelected: Boolean
}
