package app.common

import android.os.Bundle
import androidx.drawerlayout.widget.DrawerLayout
import app.constants.Constants
import app.databinding.ActivityDrawerBinding
import app.drawer.DrawerBaseActivity
import app.viewmodel.DrawerViewModel
import base.HomeTitleListener
import calsalor.CalsaLorFragment
import co.rios.vmkev.R
import rennolix.RennoLixFragment

/**
 * The home screen of a signed-in user, with the navigation drawer. Its body shows the role's
 * dashboard: the tutor's or the student's.
 */
class BaseHomeActivity : DrawerBaseActivity(), HomeTitleListener {

    lateinit var drawerViewModel: DrawerViewModel

    private var titleListener: HomeTitleListener.OnTitleChangeListener? = null
    private var dashboardShown = false

    override fun getViewModel(): DrawerViewModel = drawerViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        getActivityComponent().inject(this)
        attachBinding(ActivityDrawerBinding.bind(findViewById(R.id.nav_drawer)))
        initViews(findViewById<DrawerLayout>(R.id.drawer_layout), findViewById(R.id.toolbar))
        // the role checks of the dashboards read the user's details, so it is shown once they are in
        drawerViewModel.getAllUserData().observe(this) {
            if (it.status() != ResourceStatus.LOADING) showDashboard()
        }
    }

    /** Puts the role's dashboard in the home body (a restored one is kept) and lets it load. */
    private fun showDashboard() {
        if (dashboardShown) return
        dashboardShown = true
        if (getDashboard() == null) {
            val dashboard = when (userType) {
                Constants.UserRole.TUTOR -> CalsaLorFragment.newInstance()
                Constants.UserRole.STUDENT -> RennoLixFragment.newInstance()
                else -> null
            } ?: return
            supportFragmentManager.beginTransaction().replace(R.id.fl_home_dashboard, dashboard).commitNow()
        }
        (getDashboard() as? CalsaLorFragment)?.registerTitleCallback()
        val title = getString(R.string.view_pager_home_dashboard)
        titleListener?.onTitleChange(title, title)
        (getDashboard() as? RennoLixFragment)?.retryLoad()
    }

    fun getDashboard() = supportFragmentManager.findFragmentById(R.id.fl_home_dashboard)

    override fun setOnTitleChangeListener(listener: HomeTitleListener.OnTitleChangeListener?) {
        titleListener = listener
    }
}
