package co.classplus.app.ui.base

import androidx.appcompat.app.AppCompatActivity
import co.classplus.app.ClassplusApplication
import co.classplus.app.di.ActivityComponent

/**
 * The base of the app's screens.
 */
abstract class BaseActivity : AppCompatActivity() {

    fun getActivityComponent(): ActivityComponent = (application as ClassplusApplication).component
}
