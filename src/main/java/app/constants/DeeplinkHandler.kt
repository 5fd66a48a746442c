package app.constants

import android.content.Context
import android.content.Intent
import android.widget.Toast
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import co.classplus.app.ui.common.loginV2.LoginLandingActivity
import co.classplus.app.ui.common.webview.WebViewActivity
import co.classplus.app.ui.parent.linkstudent.SearchStudentActivity
import co.classplus.app.ui.tutor.feemanagement.PaymentsActivity
import co.classplus.app.ui.tutor.smsrecharge.SmsRechargeActivity
import co.rios.vmkev.R

/**
 * Opens the screen a deeplink names; a web page's link opens in the web view.
 */
object DeeplinkHandler {

    /** The deeplink's parameter, handed to the screen it opens. */
    const val EXTRA_PARAM_ONE = "PARAM_ONE"

    private val screens = mapOf(
        "UTIL_LOGIN_REGISTRATION" to LoginLandingActivity::class.java,
        "UTIL_PAYMENTS" to PaymentsActivity::class.java,
        "UTIL_SMS_RECHARGE" to SmsRechargeActivity::class.java,
        "UTIL_LINK_STUDENT" to SearchStudentActivity::class.java,
        "UTIL_LIVE_CLASSES" to app.live.upcoming.UpcomingLiveActivity::class.java,
        "UTIL_LIVE_CLASS" to app.livesession.LiveSessionActivity::class.java,
    )

    /** The intent for the deeplink's screen, or null when this app has no such screen. */
    @JvmStatic
    fun getIntent(context: Context, deeplink: DeeplinkModel): Intent? {
        val url = deeplink.paramOne
        if (deeplink.screen == "UTIL_WEBVIEW" || url?.startsWith("http") == true) {
            return Intent(context, WebViewActivity::class.java).putExtra(WebViewActivity.EXTRA_URL, url)
        }
        return screens[deeplink.screen]?.let { Intent(context, it).putExtra(EXTRA_PARAM_ONE, url) }
    }

    /** Opens the deeplink's screen for a user of the given role, or says it is not available. */
    @JvmStatic
    fun openDeeplink(context: Context, deeplink: DeeplinkModel, userType: Int?) {
        val intent = getIntent(context, deeplink)
        if (intent == null) {
            Toast.makeText(context, R.string.screen_not_available, Toast.LENGTH_SHORT).show()
        } else {
            context.startActivity(intent)
        }
    }
}
