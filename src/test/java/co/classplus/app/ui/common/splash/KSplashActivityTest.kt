/*
 * Robolectric tests check that the package's launcher entry is the splash activity and where the
 * splash sends the user. launch resolves the launch intent, asserts it targets KSplashActivity and
 * builds the activity from that very intent, so both tests take the same path a launcher tap
 * would. One test checks the application class, the theme and the app name label; the other checks
 * routing to login without a saved session and to home once a session with a token is saved.
 */
package co.classplus.app.ui.common.splash

import android.widget.TextView
import app.common.BaseHomeActivity
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.login_signup_otp.UserLoginDetails
import co.classplus.app.ui.common.loginV2.LoginLandingActivity
import co.rios.vmkev.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KSplashActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun launch(): KSplashActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(KSplashActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(KSplashActivity::class.java, intent).setup().get()
    }

    @Test
    fun launcherIntentOpensSplashUnderTheAppAndTheme() {
        assertTrue(app is ClassplusApplication)
        val activity = launch()
        // The theme is read from the activity's manifest entry, not from the running activity.
        assertEquals(R.style.AppTheme, activity.packageManager.getActivityInfo(activity.componentName, 0).themeResource)
        assertEquals("Vmkev", activity.findViewById<TextView>(R.id.tv_app_name).text.toString())
        assertEquals(app, ClassplusApplication.appContext)
    }

    @Test
    fun splashOpensLoginWithoutSessionAndHomeWithOne() {
        val toLogin = launch()
        // With no saved session the splash starts login and finishes itself.
        assertEquals(LoginLandingActivity::class.java.name, shadowOf(toLogin).nextStartedActivity.component!!.className)
        assertTrue(toLogin.isFinishing)

        (app as ClassplusApplication).dataManager.saveLoginSession(UserLoginDetails().apply { token = "t" })
        // The same application now holds a session whose only set field is a token, and that is
        // enough to route to home.
        val toHome = launch()
        assertEquals(BaseHomeActivity::class.java.name, shadowOf(toHome).nextStartedActivity.component!!.className)
    }
}
