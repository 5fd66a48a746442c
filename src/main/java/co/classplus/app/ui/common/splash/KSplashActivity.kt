package co.classplus.app.ui.common.splash

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import co.rios.vmkev.R

/**
 * The launcher screen; it shows the app's name.
 */
class KSplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
    }
}
