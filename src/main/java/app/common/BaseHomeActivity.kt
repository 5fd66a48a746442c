package app.common

import android.os.Bundle
import co.classplus.app.ui.base.BaseActivity
import co.rios.vmkev.R

/**
 * The home screen of a signed-in user.
 */
class BaseHomeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
    }
}
