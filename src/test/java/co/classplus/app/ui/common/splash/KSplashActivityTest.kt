package co.classplus.app.ui.common.splash

import android.widget.TextView
import co.classplus.app.ClassplusApplication
import co.rios.vmkev.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class KSplashActivityTest {

    @Test
    fun launcherIntentOpensSplashUnderTheAppAndTheme() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is ClassplusApplication)
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(KSplashActivity::class.java.name, intent.component!!.className)

        val activity = Robolectric.buildActivity(KSplashActivity::class.java, intent).setup().get()
        assertEquals(R.style.AppTheme, activity.packageManager.getActivityInfo(activity.componentName, 0).themeResource)
        assertEquals("Vmkev", activity.findViewById<TextView>(R.id.tv_app_name).text.toString())
        assertEquals(app, ClassplusApplication.C)
    }
}
