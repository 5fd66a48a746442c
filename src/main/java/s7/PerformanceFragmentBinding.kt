/*
 * Inflates performance_fragment and finds its views once, at construction; inflate is the only way
 * to get one. The empty-state views are looked up inside their own container, so ids such as title
 * resolve within it.
 */
package s7

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.rios.vmkev.R

/** The views of the profile's performance tab (layout performance_fragment). */
class PerformanceFragmentBinding private constructor(val root: View) {
    /**
     * Each lookup expects its id in the layout; a missing id makes building the binding throw.
     */
    @JvmField val swipeRefreshLayout: SwipeRefreshLayout = root.findViewById(R.id.swipe_refresh_layout)
    @JvmField val performanceRecycler: RecyclerView = root.findViewById(R.id.performance_recycler)
    @JvmField val emptyStateLayout = EmptyState(root.findViewById(R.id.empty_state_layout))

    class EmptyState(val root: View) {
        @JvmField val image: ImageView = root.findViewById(R.id.image)
        @JvmField val title: TextView = root.findViewById(R.id.title)
        @JvmField val subtitle: TextView = root.findViewById(R.id.subtitle)
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            PerformanceFragmentBinding(inflater.inflate(R.layout.performance_fragment, parent, attach))
    }
}
