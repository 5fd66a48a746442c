/*
 * Holds the views of the study-material screen. A section row, a search row and a header are each
 * wrapped by their own small binding over a child root. Next to them are the list in a
 * pull-to-refresh layout and a nested scroll view, an add control, a more-options icon, a
 * no-content block and an external-link card. The main binding is built only by a parentless
 * inflate. The three child bindings have public constructors and can wrap any view that has their
 * ids.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.rios.vmkev.R

/** The views of the study-material screen (layout fragment_study_material). */
class FragmentStudyMaterialBinding private constructor(val root: View) {
    /**
     * Each child binding searches only under its own container, so ids such as search_view stay
     * bound to that row.
     */
    @JvmField val layoutSection = SectionBinding(root.findViewById(R.id.layout_section))
    @JvmField val llCommonSearchView = SearchBinding(root.findViewById(R.id.ll_common_search_view))
    @JvmField val layoutHeader = HeaderBinding(root.findViewById(R.id.layout_header))
    @JvmField val swipeRefreshLayout: SwipeRefreshLayout = root.findViewById(R.id.swipe_refresh_layout)
    @JvmField val rvStudyMaterial: RecyclerView = root.findViewById(R.id.rv_study_material)
    @JvmField val nestedScrollView: NestedScrollView = root.findViewById(R.id.nested_scroll_view)
    @JvmField val llAddStudyMaterial: View = root.findViewById(R.id.ll_add_study_material)
    @JvmField val ivMoreOptions: ImageView = root.findViewById(R.id.iv_more_options)
    @JvmField val llNoContent: View = root.findViewById(R.id.ll_no_content)
    @JvmField val tvNoContent: TextView = root.findViewById(R.id.tv_no_content)
    /**
     * The external-link card's URL, name and creator are separate text views.
     */
    @JvmField val llExternalLink: View = root.findViewById(R.id.ll_external_link)
    @JvmField val tvExternalLinkUrl: TextView = root.findViewById(R.id.tv_external_link_url)
    @JvmField val tvExternalLinkName: TextView = root.findViewById(R.id.tv_external_link_name)
    @JvmField val tvExternalLinkCreatedBy: TextView = root.findViewById(R.id.tv_external_link_created_by)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = FragmentStudyMaterialBinding(inflater.inflate(R.layout.fragment_study_material, null, false))
    }
}

/** The section row of the study-material screen: title, sort and filter. */
class SectionBinding(val root: View) {
    @JvmField val tvTitle: TextView = root.findViewById(R.id.tv_title)
    @JvmField val llSortType: View = root.findViewById(R.id.ll_sort_type)
    @JvmField val llFilter: View = root.findViewById(R.id.ll_filter)
    /**
     * The filter container and its icon are separate views, so the icon can change while the
     * container keeps its listener.
     */
    @JvmField val ivFilter: ImageView = root.findViewById(R.id.iv_filter)
    @JvmField val banner: View = root.findViewById(R.id.banner)
}

/** The search row of the study-material screen. */
class SearchBinding(val root: View) {
    @JvmField val searchView: SearchView = root.findViewById(R.id.search_view)
    @JvmField val layoutSearchTitle: View = root.findViewById(R.id.layout_search_title)
    @JvmField val ivSearch: View = root.findViewById(R.id.iv_search)
}

/** The header of the study-material screen: the add button and its message. */
class HeaderBinding(val root: View) {
    @JvmField val btnAddMaterial: View = root.findViewById(R.id.btn_add_material)
    @JvmField val tvHeaderMessage: TextView = root.findViewById(R.id.tv_header_message)
}
