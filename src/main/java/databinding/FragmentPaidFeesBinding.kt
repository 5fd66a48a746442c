/*
 * Holds the views of the paid-fees list: a pull-to-refresh layout around a scroll view, a payments
 * list, a filter text, the total, cash and card amounts, an empty block, a content block and a
 * search bar. Every view is found once by id when inflate builds the layout.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.rios.vmkev.R

/** The views of the paid-fees list (layout fragment_paid_fees). */
class FragmentPaidFeesBinding private constructor(val root: View) {
    @JvmField val swipeRefresh: SwipeRefreshLayout = root.findViewById(R.id.swipe_refresh)
    /**
     * The payments list sits in a NestedScrollView, so this scroll view is separate from the
     * RecyclerView and is exposed separately.
     */
    @JvmField val scrollView: NestedScrollView = root.findViewById(R.id.scroll_view)
    @JvmField val rvPayments: RecyclerView = root.findViewById(R.id.rv_payments)
    @JvmField val tvFilter: TextView = root.findViewById(R.id.tv_filter)
    /**
     * The empty block and the content block are separate views, so each can be shown or hidden on
     * its own.
     */
    @JvmField val llEmpty: View = root.findViewById(R.id.ll_empty)
    @JvmField val llContent: View = root.findViewById(R.id.ll_content)
    @JvmField val tvTotalAmount: TextView = root.findViewById(R.id.tv_total_amount)
    /**
     * Cash and card amounts are two separate text views, apart from the total.
     */
    @JvmField val tvCashAmount: TextView = root.findViewById(R.id.tv_cash_amount)
    @JvmField val tvCardAmount: TextView = root.findViewById(R.id.tv_card_amount)
    /**
     * The search bar's three views are searched only under search_layout.
     */
    @JvmField val searchLayout = SearchLayout(root.findViewById(R.id.search_layout))

    /** The search bar (layout layout_search_bar). */
    class SearchLayout(val root: View) {
        @JvmField val ivSearchBack: ImageView = root.findViewById(R.id.iv_search_back)
        @JvmField val tvSearchHint: TextView = root.findViewById(R.id.tv_search_hint)
        // This is the AndroidX SearchView, so the layout must use
        // androidx.appcompat.widget.SearchView or the cast fails.
        @JvmField val searchView: SearchView = root.findViewById(R.id.search_view)
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            FragmentPaidFeesBinding(inflater.inflate(R.layout.fragment_paid_fees, parent, attach))
    }
}
