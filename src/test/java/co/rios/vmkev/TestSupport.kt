/*
 * Shared helpers for tests that drive the app under Robolectric's paused main looper. waitUntil
 * pumps that looper until a condition holds. signIn logs in through the app's own data manager
 * against the StubServer. The rest reset process-wide state or act on views as a user would.
 * signIn calls resetSharedData first, and the view helpers rely on waitUntil to let posted work
 * run.
 */
package co.rios.vmkev

import android.os.Looper
import app.store.SharedDataStore
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.login_signup_otp.UserLoginDetails
import com.google.gson.JsonObject
import org.robolectric.Shadows.shadowOf
import server.StubServer

/** Runs the paused main looper until the condition holds (server answers arrive on other threads). */
fun waitUntil(timeoutMs: Long = 20_000, condition: () -> Boolean) {
    // The looper is idled before each check, so even a condition that is already true lets one
    // round of posted work run. waitUntil { true } relies on this to do a single idle.
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // Past the deadline, check throws IllegalStateException naming the timeout. Otherwise a 10
        // ms sleep gives background threads time to post their results.
        check(System.currentTimeMillis() < deadline) { "condition not met in $timeoutMs ms" }
        Thread.sleep(10)
    }
}

/** Logs in with the OTP the server sent and saves the session, as the login screen does, in a fresh process state. */
fun signIn(app: ClassplusApplication, server: StubServer, mobile: String) {
    resetSharedData()
    val dataManager = app.dataManager
    val otpRequest = JsonObject().apply {
        addProperty("countryExt", "91")
        addProperty("mobile", mobile)
        addProperty("orgId", 1)
    }
    // blockingGet waits on this thread for the OTP request. The session id it returns must be sent
    // back with the code.
    val sessionId = dataManager.generateOtp(otpRequest).blockingGet().getAsJsonObject("data").get("sessionId").asLong
    val login = JsonObject().apply {
        add("contact", otpRequest)
        addProperty("orgId", 1)
        // The code is read from the server for the same country code and mobile.
        addProperty("otp", server.otpFor("91", mobile))
        addProperty("sessionId", sessionId)
    }
    // The !! fails the sign-in at once if the response cannot be parsed into login details.
    val details = UserLoginDetails.parseUserDetailsV2(dataManager.loginUser(login).blockingGet())!!
    dataManager.saveLoginSession(details)
    dataManager.saveUserDetails(details)
}

/** The list has been laid out since its last change, so its rows show what its adapter holds, as the user sees them. */
fun androidx.recyclerview.widget.RecyclerView.showsAdapter() = !hasPendingAdapterUpdates() && !isLayoutRequested

/** Pulls the layout down as a user does: it starts refreshing and tells its listener. */
fun androidx.swiperefreshlayout.widget.SwipeRefreshLayout.pull() {
    // Setting isRefreshing does not call the listener, so the private listener field is read and
    // called directly. The cast fails when no listener has been set.
    isRefreshing = true
    val listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        .apply { isAccessible = true }.get(this) as androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
    listener.onRefresh()
}

/** Forgets the data the process loads once (config, settings, features), as a new app start does. */
fun resetSharedData() {
    // Both flags are cleared so that the next start loads config and shared data again.
    ClassplusApplication.isSharedDataLoaded = false
    ClassplusApplication.isAppConfigLoaded = false
    SharedDataStore.configFlow.value = null
    SharedDataStore.settingsFlow.value = null
    SharedDataStore.featuresFlow.value = null
}

/** Sets the date picker that shows to [date] and presses its OK button, as a user does. */
fun androidx.fragment.app.FragmentManager.pickDate(date: java.time.LocalDate) {
    // Looked up again on each call, since the fragment may not yet be added when the wait starts.
    fun picker() = findFragmentByTag(app.datepicker.DatePickerDialogFragment.TAG) as androidx.fragment.app.DialogFragment?
    waitUntil { picker()?.dialog?.isShowing == true }
    (picker()!!.dialog as android.app.DatePickerDialog).run {
        // LocalDate months run from 1 to 12 and the dialog's months from 0, so March, 3, is passed
        // as 2.
        updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
    }
    waitUntil { true }
}
