/*
 * Binds the tests tab of a batch: a header with add-students, search, help-video, challenge and
 * win-points groups, the tests list with its pull-to-refresh, and an empty state with its own add
 * button. Each group class gets the whole screen root rather than a sub-view, so its lookups
 * search the entire tree. An id that appears twice therefore resolves to the first match in
 * traversal order. Only inflate creates this binding; there is no bind for an existing view.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.rios.vmkev.R

/**
 * The views of a batch's tests tab (layout fragment_renno_lix); each group of the screen is a
 * nested binding over the same layout.
 */
class FragmentRennoLixBinding private constructor(val root: View) {
    /**
     * The nested groups are created before the plain fields. They share root for their lookups and
     * keep no reference to it afterwards.
     */
    val layoutAddStudents = AddStudents(root)
    val layoutSearch = Search(root)
    val llHelpVideos = HelpVideos(root)
    val llChallenges = Challenges(root)
    val llWinCard = WinCard(root)
    val rvTests: RecyclerView = root.findViewById(R.id.rv_tests)
    val swipeRefreshHeader: SwipeRefreshLayout = root.findViewById(R.id.swipe_refresh_header)
    val swipeRefreshTests: SwipeRefreshLayout = root.findViewById(R.id.swipe_refresh_tests)
    val btnEmptyAdd: Button = root.findViewById(R.id.btn_empty_add)
    val fabAddStudents: View = root.findViewById(R.id.fab_add_students)
    val clHeader: View = root.findViewById(R.id.cl_header)
    val llNoTests: View = root.findViewById(R.id.ll_no_tests)
    val llUpperData: View = root.findViewById(R.id.ll_upper_data)
    val rlTestsPresent: View = root.findViewById(R.id.rl_tests_present)
    val tvChallenges: TextView = root.findViewById(R.id.tv_challenges)

    class AddStudents(root: View) {
        val addStudentsContainer: View = root.findViewById(R.id.add_students_container)
        val btnAddStudents: Button = root.findViewById(R.id.btn_add_students)
    }

    class Search(root: View) {
        val ivSearch: ImageView = root.findViewById(R.id.iv_search)
        val searchView: SearchView = root.findViewById(R.id.search_view)
        val tvSearch: TextView = root.findViewById(R.id.tv_search)
    }

    class HelpVideos(root: View) {
        val cvHelpVideosParent: View = root.findViewById(R.id.cv_help_videos_parent)
        val tvHelpText: TextView = root.findViewById(R.id.tv_help_text)
    }

    class Challenges(root: View) {
        val layoutChallenges: View = root.findViewById(R.id.layout_challenges)
        val ivRank: ImageView = root.findViewById(R.id.iv_rank)
        val tvSubHeading: TextView = root.findViewById(R.id.tv_sub_heading)
        /**
         * tv_heading and tv_sub_heading are looked up from the screen root. If another group of
         * the layout uses the same ids, this field gets whichever view comes first.
         */
        val tvHeading: TextView = root.findViewById(R.id.tv_heading)
        val ivPriceCut: ImageView = root.findViewById(R.id.iv_price_cut)
        val tvSubHeading2: TextView = root.findViewById(R.id.tv_sub_heading2)
        val tvHeading2: TextView = root.findViewById(R.id.tv_heading2)
        val ivBackground: ImageView = root.findViewById(R.id.iv_background)
        val tvCta: TextView = root.findViewById(R.id.tv_cta)
        val rlWinPoints: View = root.findViewById(R.id.rl_win_points)
        val ivLeftIcon: ImageView = root.findViewById(R.id.iv_left_icon)
        val ivRightIcon: ImageView = root.findViewById(R.id.iv_right_icon)
        val tvFooterText: TextView = root.findViewById(R.id.tv_footer_text)
    }

    class WinCard(root: View) {
        val llWinPoints: View = root.findViewById(R.id.ll_win_points)
        val ivIcon: ImageView = root.findViewById(R.id.iv_icon)
        val tvText: TextView = root.findViewById(R.id.tv_text)
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentRennoLixBinding(inflater.inflate(R.layout.fragment_renno_lix, parent, attachToParent))
    }
}
