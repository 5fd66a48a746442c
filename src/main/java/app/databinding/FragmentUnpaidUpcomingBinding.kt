/*
 * Binds the outstanding-fees screen: a title, a refreshable scroll area holding the list, a filter
 * button, the total amount, and an empty state shown instead of the content. Every field carries
 * @JvmField, so Java callers read it as a public field rather than through a getter. The search
 * bar is a nested binding that looks only inside the search_layout view.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.rios.vmkev.R

/** The views of the outstanding-fees list (layout fragment_unpaid_upcoming). */
class FragmentUnpaidUpcomingBinding private constructor(val root: View) {
    @JvmField val tvTitle: TextView = root.findViewById(R.id.tv_title)
    @JvmField val swipeRefresh: SwipeRefreshLayout = root.findViewById(R.id.swipe_refresh)
    @JvmField val scrollView: NestedScrollView = root.findViewById(R.id.scroll_view)
    @JvmField val recyclerView: RecyclerView = root.findViewById(R.id.recycler_view)
    @JvmField val filterButton: TextView = root.findViewById(R.id.filter_button)
    @JvmField val emptyLayout: View = root.findViewById(R.id.empty_layout)
    @JvmField val contentLayout: View = root.findViewById(R.id.content_layout)
    @JvmField val tvTotalAmount: TextView = root.findViewById(R.id.tv_total_amount)
    /**
     * Because this is built on search_layout, its search_view is found there even if the screen
     * used the same id elsewhere.
     */
    @JvmField val searchLayout = SearchLayout(root.findViewById(R.id.search_layout))

    /** The search bar (layout layout_search). */
    class SearchLayout(val root: View) {
        @JvmField val searchIcon: View = root.findViewById(R.id.search_icon)
        @JvmField val searchHint: TextView = root.findViewById(R.id.search_hint)
        @JvmField val searchView: SearchView = root.findViewById(R.id.search_view)
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            FragmentUnpaidUpcomingBinding(inflater.inflate(R.layout.fragment_unpaid_upcoming, parent, attach))
    }
}
