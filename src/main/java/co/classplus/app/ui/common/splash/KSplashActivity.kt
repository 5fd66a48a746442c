/*
 * Routes on launch by the saved login mode: a logged-in session goes to home and anything else
 * goes to the login screen. The splash finishes at once, so back never returns to it.
 */
package co.classplus.app.ui.common.splash

import android.content.Intent
import android.os.Bundle
import app.common.BaseHomeActivity
import app.constants.Constants
import co.classplus.app.ui.base.BaseActivity
import co.classplus.app.ui.common.loginV2.LoginLandingActivity
import co.rios.vmkev.R
import data.DataManager

/**
 * The launcher screen: shows the app's name and opens home for a saved session, else login.
 */
class KSplashActivity : BaseActivity() {

    lateinit var dataManager: DataManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Injection must come before the login-mode check that reads dataManager.
        getActivityComponent().inject(this)
        // Only the login mode decides the route; the user type is not read here.
        if (dataManager.getLoginMode() == Constants.LoginMode.MODE_LOGGED_IN.type) {
            startActivity(Intent(this, BaseHomeActivity::class.java))
        } else {
            startActivity(LoginLandingActivity.createIntent(this))
        }
        finish()
    }
}
