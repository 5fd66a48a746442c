package views

import androidx.recyclerview.widget.RecyclerView

/** View helpers; the bodies are [app.util.ViewUtils]'. */
object ViewUtils {
    @JvmStatic
    fun setNestedScrolling(recyclerView: RecyclerView, enabled: Boolean) = app.util.ViewUtils.setNestedScrollingEnabled(recyclerView, enabled)
}
