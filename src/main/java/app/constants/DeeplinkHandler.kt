package app.constants

import com.google.gson.JsonObject
import co.classplus.app.ClassplusApplication
import android.content.Context
import android.content.Intent
import android.widget.Toast
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import co.classplus.app.ui.common.loginV2.LoginLandingActivity
import co.classplus.app.ui.common.userprofile.UserProfileActivity
import co.classplus.app.ui.common.webview.WebViewActivity
import co.classplus.app.ui.parent.linkstudent.SearchStudentActivity
import co.classplus.app.ui.tutor.feemanagement.PaymentsActivity
import co.classplus.app.ui.tutor.grow.MarketingCollateralActivity
import co.classplus.app.ui.tutor.smsrecharge.SmsRechargeActivity
import co.rios.vmkev.R
import enquiry.ui.EnquiryListActivity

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
        "UTIL_BATCHES" to co.classplus.app.ui.tutor.batchdetails.BatchListActivity::class.java,
        "UTIL_SETTINGS" to app.settings.SettingsActivity::class.java,
        "UTIL_CONTENT" to app.content.ContentActivity::class.java,
        "UTIL_NOTICE_DETAIL" to ui.notices.NoticeDetailActivity::class.java,
        "UTIL_ENQUIRIES" to EnquiryListActivity::class.java,
        "UTIL_PROFILE" to UserProfileActivity::class.java,
        "UTIL_FREE_RESOURCES" to app.freeresources.ui.FreeResourcesActivity::class.java,
        "COURSE_DETAILS" to co.classplus.app.ui.common.store.CourseDetailsActivity::class.java,
        "SCREEN_STORE" to co.classplus.app.ui.common.store.StoreActivity::class.java,
        "SCREEN_MARKETING_COLLATERAL" to MarketingCollateralActivity::class.java,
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
        if (deeplink.variables != null && sendCardAction(context, deeplink)) return
        val intent = getIntent(context, deeplink)
        if (intent == null) {
            Toast.makeText(context, R.string.screen_not_available, Toast.LENGTH_SHORT).show()
        } else {
            context.startActivity(intent)
        }
    }

    /** Plays a help video: its link opens in the web view. */
    @JvmStatic
    fun openHelpVideo(activity: android.app.Activity, video: co.classplus.app.data.model.jwplayer.HelpVideoData) =
        openDeeplink(activity, DeeplinkModel().apply { screen = "UTIL_WEBVIEW"; paramOne = video.link }, null)

    // The other names of openDeeplink, and the actions cards send with values
    // (accepting a request, rating a course), which go to the server instead of a screen.
    const val SCREEN_CARD_ACTION = "UTIL_CARD_ACTION"

    @JvmStatic
    fun openDeeplink(context: Context, url: DeeplinkModel) = openDeeplink(context, url, null)

    @JvmStatic
    fun handleDeeplink(context: Context, deeplinkModel: DeeplinkModel, userType: Int? = null) = openDeeplink(context, deeplinkModel, userType)

    @JvmStatic
    fun handle(context: Context, deeplink: DeeplinkModel, userType: Int? = null) = openDeeplink(context, deeplink, userType)

    /** Sends a card's action and its values to the server; false when the deeplink is not an action. */
    private fun sendCardAction(context: Context, deeplink: DeeplinkModel): Boolean {
        if (deeplink.screen != SCREEN_CARD_ACTION) return false
        val app = context.applicationContext as ClassplusApplication
        val body = JsonObject().apply {
            addProperty("paramOne", deeplink.paramOne)
            addProperty("paramTwo", deeplink.paramTwo)
            add("variables", deeplink.variables)
        }
        app.dataManager.sendCardAction(app.dataManager.getAccessToken(), body)
            .subscribeOn(app.schedulerProvider.io()).observeOn(app.schedulerProvider.ui())
            .subscribe({ }, { Toast.makeText(app, R.string.card_action_failed, Toast.LENGTH_SHORT).show() })
        return true
    }

    /** Opens the deeplink's screen for the given role (the study-material screen's name). */
    fun navigate(context: Context, deeplink: DeeplinkModel, userType: Int) = openDeeplink(context, deeplink, userType)

}
