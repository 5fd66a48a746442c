package views

import android.view.View

/**
 * Small helpers for views.
 */
object ViewUtils {

    /** Shows the view, or removes it from the layout. */
    @JvmStatic
    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
