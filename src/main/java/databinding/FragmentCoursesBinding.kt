/*
 * Holds the views of the courses tab: a list inside a pull-to-refresh layout and an empty state
 * with an image, a title, a subtitle and an action. All of them are found by id once, after
 * inflate builds the layout.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.rios.vmkev.R

/** The views of the profile's courses tab (layout fragment_courses). */
class FragmentCoursesBinding private constructor(val root: View) {
    @JvmField val recyclerView: RecyclerView = root.findViewById(R.id.recycler_view)
    @JvmField val swipeRefresh: SwipeRefreshLayout = root.findViewById(R.id.swipe_refresh)
    /**
     * The empty state's ids are searched only under empty_state, so the generic ids image, title,
     * subtitle and action resolve to the empty state's own views.
     */
    @JvmField val emptyState = EmptyState(root.findViewById(R.id.empty_state))

    class EmptyState(val root: View) {
        @JvmField val image: ImageView = root.findViewById(R.id.image)
        @JvmField val title: TextView = root.findViewById(R.id.title)
        @JvmField val subtitle: TextView = root.findViewById(R.id.subtitle)
        // action is typed as a TextView, so its label can be set as text.
        @JvmField val action: TextView = root.findViewById(R.id.action)
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            FragmentCoursesBinding(inflater.inflate(R.layout.fragment_courses, parent, attach))
    }
}
