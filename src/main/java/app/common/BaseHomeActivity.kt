package app.common

import android.os.Bundle
import androidx.drawerlayout.widget.DrawerLayout
import app.databinding.ActivityDrawerBinding
import app.drawer.DrawerBaseActivity
import app.viewmodel.DrawerViewModel
import co.rios.vmkev.R

/**
 * The home screen of a signed-in user, with the navigation drawer.
 */
class BaseHomeActivity : DrawerBaseActivity() {

    lateinit var drawerViewModel: DrawerViewModel

    override fun getViewModel(): DrawerViewModel = drawerViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        getActivityComponent().inject(this)
        attachBinding(ActivityDrawerBinding.bind(findViewById(R.id.nav_drawer)))
        initViews(findViewById<DrawerLayout>(R.id.drawer_layout), findViewById(R.id.toolbar))
    }
}
