/*
 * Inflates a layout into a focusable drop-down popup and wires every view with an id as a menu
 * item. Either listener style is adapted to Listener by the secondary constructor. The property
 * initializers run before init, so the content and window exist when the click handlers are
 * attached.
 */
package app.popup

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/** A popup menu from a layout: a tap on a view with an id reports that id and closes the popup. */
class OptionsPopup(layoutId: Int, private val anchor: View, private val listener: Listener) {

    /**
     * Receives a tap's view id, and every dismissal, whether from a tap, a tap outside or back.
     */
    interface Listener {
        fun onDismiss()
        fun onItemClick(id: Int)
    }

    interface OptionClickListener {
        fun onOptionClick(id: Int)
        fun onDismiss()
    }

    /**
     * Wraps an OptionClickListener in a Listener, so the rest of the class deals only with
     * Listener.
     */
    constructor(layoutId: Int, anchor: View, listener: OptionClickListener) : this(layoutId, anchor, object : Listener {
        override fun onDismiss() = listener.onDismiss()
        override fun onItemClick(id: Int) = listener.onOptionClick(id)
    })

    private val content: View = LayoutInflater.from(anchor.context).inflate(layoutId, null)
    /**
     * The last argument makes the window focusable, so taps outside and back close it.
     */
    val popupWindow = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

    init {
        popupWindow.setOnDismissListener { listener.onDismiss() }
        forEachView(content) { view ->
            if (view.id != View.NO_ID) view.setOnClickListener {
                // Dismissing first fires the dismiss listener, so onDismiss reaches the listener
                // before onItemClick does.
                popupWindow.dismiss()
                listener.onItemClick(view.id)
            }
        }
    }

    private fun forEachView(view: View, action: (View) -> Unit) {
        action(view)
        // Walks depth-first; the root itself is visited too, so a root with an id also becomes a
        // clickable item.
        if (view is ViewGroup) for (i in 0 until view.childCount) forEachView(view.getChildAt(i), action)
    }

    /**
     * Searches only this popup's inflated layout; returns null for ids it does not contain.
     */
    fun getView(id: Int): View? = content.findViewById(id)

    fun findOptionView(id: Int): View? = getView(id)

    fun show() = popupWindow.showAsDropDown(anchor)

    fun showPopup() = show()
}
