/*
 * Holds the views of the payments tab: a list, its pull-to-refresh layout and an empty state. They
 * are found by id once, after inflate builds the layout.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.rios.vmkev.R

/** The views of the profile's payments tab (layout fragment_payments). */
class FragmentPaymentsBinding private constructor(val root: View) {
    @JvmField val recyclerView: RecyclerView = root.findViewById(R.id.recycler_view)
    @JvmField val swipeRefreshLayout: SwipeRefreshLayout = root.findViewById(R.id.swipe_refresh_layout)
    /**
     * The empty state's title, subtitle and action are searched only under empty_layout.
     */
    @JvmField val emptyLayout = EmptyLayout(root.findViewById(R.id.empty_layout))

    class EmptyLayout(val root: View) {
        @JvmField val titleText: TextView = root.findViewById(R.id.title_text)
        @JvmField val subtitleText: TextView = root.findViewById(R.id.subtitle_text)
        // The action is typed as a TextView, so its label can be set directly.
        @JvmField val actionButton: TextView = root.findViewById(R.id.action_button)
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            FragmentPaymentsBinding(inflater.inflate(R.layout.fragment_payments, parent, attach))
    }
}
