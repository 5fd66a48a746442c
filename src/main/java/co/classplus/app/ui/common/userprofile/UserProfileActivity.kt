/*
 * Resolves whose profile to show, asks the presenter for it, and builds the tab bar from the
 * profile's tabs once it arrives. Selecting a tab swaps its fragment into the container through
 * ProfileTabs. The loaded profile, the filtered tab list and the user id are shared with showTab
 * and selectTab, and with fragments that read them through the public getters.
 */
package co.classplus.app.ui.common.userprofile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import app.constants.DeeplinkHandler
import co.classplus.app.data.model.studentprofile.MetaData
import co.classplus.app.data.model.studentprofile.Tab
import co.classplus.app.data.model.studentprofile.UserProfileModel
import co.classplus.app.ui.base.BaseActivity
import co.rios.vmkev.R
import com.google.android.material.tabs.TabLayout

/**
 * A user's profile: the name and contact above the tabs the server lists for this profile (info,
 * batches, …; see ProfileTabs). Opened with a user id, or without one for the signed-in user.
 */
class UserProfileActivity : BaseActivity(), UserProfileView {

    lateinit var presenter: UserProfilePresenter<UserProfileView>
    /**
     * -1 only before onCreate resolves it.
     */
    var profileUserId = -1
        private set
    var profile: UserProfileModel? = null
        /**
         * Null until the presenter's first reply.
         */
        private set
    private var tabs: List<Tab> = emptyList()
    private lateinit var tabLayout: TabLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)
        getActivityComponent().inject(this)
        presenter.onAttach(this)
        // First the int extra, unless it is -1; then the deep link parameter read as a number;
        // then the signed-in user's own id. createIntent(ctx, null) with no deep link gives the
        // own id, and a non-numeric parameter such as "abc" does as well.
        profileUserId = intent.getIntExtra(PARAM_USER_ID, -1).takeIf { it != -1 }
            ?: intent.getStringExtra(DeeplinkHandler.EXTRA_PARAM_ONE)?.toIntOrNull()
            ?: presenter.getOwnUserId()
        tabLayout = findViewById(R.id.tab_layout)
        // The listener goes on before any tab exists, so that the automatic selection of the first
        // tab added also shows its screen.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showTab(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) = Unit
            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        })
        presenter.loadProfile(profileUserId)
    }

    override fun onProfileLoaded(profile: UserProfileModel) {
        this.profile = profile
        findViewById<TextView>(R.id.tv_name).text = profile.user?.name
        findViewById<TextView>(R.id.tv_contact).text = listOfNotNull(profile.user?.mobile, profile.user?.email)
            .filter { it.isNotEmpty() }.joinToString(" · ")
        // Keeps only categories that ProfileTabs can build, in the server's order. This is why
        // showTab's null checks only guard positions out of range.
        tabs = profile.tabs.orEmpty().filter { ProfileTabs.screens.containsKey(it.tabCategory) }
        // A reload clears the old tabs before the new list is added.
        tabLayout.removeAllTabs()
        // tabs is assigned before this loop because adding the first tab to an empty TabLayout
        // selects it. That fires showTab(0), which reads tabs.
        tabs.forEach { tabLayout.addTab(tabLayout.newTab().setText(it.title)) }
    }

    /** Shows the tab at [position]: its screen replaces the one shown. */
    fun showTab(position: Int) {
        val tab = tabs.getOrNull(position) ?: return
        // MetaData carries the resolved user id and the loaded name; the name is null only if no
        // profile has arrived.
        val fragment = ProfileTabs.create(MetaData(profileUserId, profile?.user?.name), tab) ?: return
        // Each tab replaces the container's fragment, tagged with its category.
        supportFragmentManager.beginTransaction().replace(R.id.fl_tab_container, fragment, tab.tabCategory).commit()
    }

    /** Selects the tab of [tabCategory], if this profile has it. */
    fun selectTab(tabCategory: String) {
        // When the category is absent, indexOfFirst gives -1, getTabAt returns null, and nothing
        // is selected.
        tabLayout.getTabAt(tabs.indexOfFirst { it.tabCategory == tabCategory })?.select()
    }

    override fun onDestroy() {
        // Detaching makes the presenter drop replies that arrive after this.
        presenter.onDetach()
        super.onDestroy()
    }

    companion object {
        const val PARAM_USER_ID = "param_user_id"

        @JvmStatic
        fun createIntent(context: Context, userId: Int?): Intent =
            Intent(context, UserProfileActivity::class.java).putExtra(PARAM_USER_ID, userId ?: -1)
    }
}
