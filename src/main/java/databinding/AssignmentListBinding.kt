/*
 * Holds the views of a tab made of a pull-to-refresh list and an empty state. Each view is found
 * by id once, when the binding is built. Callers can get a binding only through inflate, because
 * the constructor is private.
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

/** The views of the profile's assignments tab (layout assignment_list). */
class AssignmentListBinding private constructor(val root: View) {
    @JvmField val swipeRefreshLayout: SwipeRefreshLayout = root.findViewById(R.id.swipe_refresh_layout)
    @JvmField val rvAssignments: RecyclerView = root.findViewById(R.id.rv_assignments)
    /**
     * The empty state gets its own small binding. Its generic ids image and title are searched
     * only under layout_empty, so a view with the same id elsewhere in the tab is never picked up.
     */
    @JvmField val layoutEmpty = LayoutEmpty(root.findViewById(R.id.layout_empty))

    class LayoutEmpty(val root: View) {
        @JvmField val ivEmpty: ImageView = root.findViewById(R.id.image)
        @JvmField val tvEmpty: TextView = root.findViewById(R.id.title)
    }

    companion object {
        /**
         * If attach is true and parent is not null, LayoutInflater returns the parent, so root
         * becomes the parent and every lookup searches the whole parent.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            AssignmentListBinding(inflater.inflate(R.layout.assignment_list, parent, attach))
    }
}
