/*
 * Maps a tab's tabCategory string to a factory that builds its fragment from the profile's
 * MetaData and the Tab. UserProfileActivity checks the map's keys to decide which server tabs to
 * show, and then calls create when a tab is selected. A category that is missing here is therefore
 * dropped before it reaches the tab bar.
 */
package co.classplus.app.ui.common.userprofile

import androidx.fragment.app.Fragment
import co.classplus.app.data.model.studentprofile.MetaData
import co.classplus.app.data.model.studentprofile.SubTabs
import co.classplus.app.data.model.studentprofile.Tab
import co.classplus.app.ui.common.userprofile.batches.ProfileBatchesFragment
import co.classplus.app.ui.common.userprofile.info.ProfileInfoFragment

/**
 * The screens of the profile's tabs by the server's tabCategory. A tab whose category has no
 * screen here is not shown. To add a tab: one line here and the tab's row in the server's list.
 */
object ProfileTabs {

    /**
     * Map order does not set tab order; the server's list does.
     */
    val screens: Map<String, (MetaData, Tab) -> Fragment> = mapOf(
        "INFO" to { metaData, tab -> ProfileInfoFragment.newInstance(metaData, tab) },
        "BATCHES" to { metaData, tab -> ProfileBatchesFragment.newInstance(metaData, tab) },
        "PAYMENTS" to { metaData, tab -> app.dalmero.PaymentsFragment.newInstance(metaData, tab) },
        "COURSES" to { metaData, tab -> studentprofile.PurchasedCoursesFragment.newInstance(metaData, tab) },
        "PERFORMANCE" to { metaData, tab -> performance.PerformanceFragment.newInstance(metaData, tab, tab.subTabs?.firstOrNull() ?: SubTabs()) },
        "ASSIGNMENTS" to { metaData, tab -> app.ui.assignment.AssignmentListFragment.newInstance(metaData, tab) },
    )

    /**
     * Returns null for any category not in the map, including a null tabCategory.
     */
    fun create(metaData: MetaData, tab: Tab): Fragment? = screens[tab.tabCategory]?.invoke(metaData, tab)
}
