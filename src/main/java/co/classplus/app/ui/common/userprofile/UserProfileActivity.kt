package co.classplus.app.ui.common.userprofile

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import co.classplus.app.ClassplusApplication
import co.rios.vmkev.R

/**
 * The signed-in user's profile, in its plainest form: it shows the user's name.
 */
class UserProfileActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plain)
        setTitle(R.string.user_profile)
        findViewById<TextView>(R.id.tv_content).text =
            (application as ClassplusApplication).dataManager.getUserDetails()?.user?.name
    }
}
