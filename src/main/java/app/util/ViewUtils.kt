package app.util

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

/** View helpers. */
object ViewUtils {
    /** A list inside a scroll view doesn't scroll itself when [enabled] is false. */
    @JvmStatic
    fun setNestedScrollingEnabled(recyclerView: RecyclerView, enabled: Boolean) = ViewCompat.setNestedScrollingEnabled(recyclerView, enabled)

    /** Any view (a list, a scroll view) that doesn't scroll itself when [enabled] is false. */
    @JvmStatic
    fun setNestedScrollingEnabled(view: android.view.View, enabled: Boolean) = ViewCompat.setNestedScrollingEnabled(view, enabled)

}
