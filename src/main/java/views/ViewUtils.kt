/*
 * Static helpers for Java callers. Hiding uses GONE rather than INVISIBLE, so the view takes no
 * space and its neighbours move up.
 */
package views

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Small helpers for views; the list helper's body is [app.util.ViewUtils]'.
 */
object ViewUtils {

    /** Shows the view, or removes it from the layout. */
    @JvmStatic
    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    @JvmStatic
    fun setNestedScrolling(recyclerView: RecyclerView, enabled: Boolean) = app.util.ViewUtils.setNestedScrollingEnabled(recyclerView, enabled)
}
