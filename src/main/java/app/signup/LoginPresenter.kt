/*
 * Runs the login call for the signup flow and publishes its outcome as LiveData for the screen to
 * observe. performLogin sets a loading state and builds the JSON request with buildLoginRequest.
 * It then sends the request through dataManager on the io scheduler and handles the result on the
 * ui scheduler. A successful response is parsed, saved and routed to a role callback before
 * OPEN_HOME is published. A failed one leads either to OPEN_OTP or to an error state. Each
 * BaseViewListener method forwards directly to base, and the init block registers this presenter
 * with base as its listener.
 */
package app.signup

import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.login_signup_otp.ParentLoginDetails
import co.classplus.app.data.model.login_signup_otp.StudentLoginDetails
import co.classplus.app.data.model.login_signup_otp.TutorLoginDetails
import co.classplus.app.data.model.login_signup_otp.UserLoginDetails
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BaseView
import co.classplus.app.ui.base.BaseViewListener
import co.classplus.app.ui.base.Resource
import co.rios.vmkev.R
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.truecaller.android.sdk.TrueProfile
import app.constants.Constants
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import yi.SchedulerProvider

class LoginPresenter @Inject constructor(
    val dataManager: DataManager,
    private val compositeDisposable: CompositeDisposable,
    private val schedulerProvider: SchedulerProvider,
    val base: BaseView,
) : ViewModel(), BaseViewListener {

    init { base.setListener(this) }

    private val mutableUiState = MutableLiveData<Resource<LoginUiState>>()

    /**
     * Observers get a read-only view; only this class can set values.
     */
    val uiState: LiveData<Resource<LoginUiState>>
        get() = mutableUiState

    fun performLogin(
        type: Int,
        name: String?,
        countryExt: String?,
        mobile: String?,
        email: String?,
        otp: String?,
        sessionId: Long?,
        trueProfile: TrueProfile?,
        whatsappId: String?,
    ) {
        // The loading state is set right away on the calling thread, before the request is sent.
        mutableUiState.value = Resource.loadingState()

        // Adding the subscription to compositeDisposable lets whoever clears that container cancel
        // a request that is still running. The result is observed on schedulerProvider.ui(), so
        // onSuccess and onError set mutableUiState.value on that scheduler.
        compositeDisposable.add(
            dataManager.loginUser(
                buildLoginRequest(type, name, countryExt, mobile, email, otp, sessionId, trueProfile, whatsappId)
            ).subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    { onSuccess(it) },
                    { onError(it) }
                )
        )
    }

    /**
     * If parsing fails, an error message is shown and uiState turns to an error. Otherwise the
     * notification count, session and user details are saved before the role callback. OPEN_HOME
     * is then published even when the role matches none of the three cases.
     */
    private fun onSuccess(jsonObject: JsonObject) {
        val userLoginDetails = UserLoginDetails.parseUserDetailsV2(jsonObject)
        if (userLoginDetails == null) {
            base.showErrorMessage(ClassplusApplication.context.getString(R.string.error_logging_in))
            mutableUiState.value = Resource.errorState(null)
        } else {
            dataManager.setNotificationCount(UserLoginDetails.parseNotificationCount(userLoginDetails))
            saveLoginSession(userLoginDetails)
            saveUserDetails(userLoginDetails)
            // Each cast relies on the parsed object being the subtype for that role; if it is not,
            // Kotlin throws ClassCastException.
            when (userLoginDetails.user.type) {
                Constants.UserRole.TUTOR.value -> {
                    onTutorLogin(userLoginDetails as TutorLoginDetails)
                }
                Constants.UserRole.STUDENT.value -> {
                    onStudentLogin(userLoginDetails as StudentLoginDetails)
                }
                Constants.UserRole.PARENT.value -> {
                    onParentLogin(userLoginDetails as ParentLoginDetails)
                }
            }
            mutableUiState.value = Resource.successState(LoginUiState.OPEN_HOME)
        }
    }

    private fun onError(error: Throwable) {
        // An error that is not a RetrofitException gives null here. Both checks below then fail,
        // and handleError receives null.
        val e = error as? RetrofitException
        // Only a 400 marked as a validation error is treated as a wrong OTP. It is published as a
        // success with OPEN_OTP, not as an error, so the screen returns to OTP entry after the
        // message.
        if (e?.statusCode == 400 && e.isValidationError) {
            base.sendEvent(
                BaseView.Event.Message.Text(
                    ClassplusApplication.context.getString(R.string.invalid_otp_try_again)
                )
            )
            mutableUiState.value = Resource.successState(LoginUiState.OPEN_OTP)
        } else {
            handleError(e, null, null)
            mutableUiState.value = Resource.errorState(null)
        }

    }

    /**
     * Login methods are checked in a fixed order: a trueProfile wins over whatsappId, and
     * otherwise otp and sessionId are sent. For example, with trueProfile null, whatsappId "w1"
     * and otp "1234", the request carries whatsappId and newOtpLessURL true, and no otp. The type,
     * name, contact, orgId and fingerprintId fields are always added.
     */
    fun buildLoginRequest(
        type: Int,
        name: String?,
        countryExt: String?,
        mobile: String?,
        email: String?,
        otp: String?,
        sessionId: Long?,
        trueProfile: TrueProfile?,
        whatsappId: String?,
    ): JsonObject {
        val loginSignupRequest = JsonObject()
        loginSignupRequest.addProperty("type", type)
        loginSignupRequest.addProperty("name", name)
        val userContact = JsonObject()
        userContact.addProperty("countryExt", countryExt)
        userContact.addProperty("mobile", mobile)
        userContact.addProperty("email", email)
        loginSignupRequest.add("contact", userContact)
        loginSignupRequest.addProperty("orgId", base.orgId)
        loginSignupRequest.addProperty("fingerprintId", ClassplusApplication.getFingerprintId())

        if (trueProfile == null) {
            if (whatsappId == null) {
                loginSignupRequest.addProperty("otp", otp)
                loginSignupRequest.addProperty("sessionId", sessionId)
            } else {
                loginSignupRequest.addProperty("whatsappId", whatsappId)
                loginSignupRequest.addProperty("newOtpLessURL", true)
            }
        } else {
            // The TrueProfile object is serialized by Gson reflection into a JSON tree and nested
            // under trueCallerProfile.
            val trueCallerInfo = Gson().toJsonTree(trueProfile)
            loginSignupRequest.add("trueCallerProfile", trueCallerInfo)
        }

        val guestToken = dataManager.guestToken
        // guestToken is included only when the data manager has one; otherwise the key is left
        // out.
        if (guestToken != null) {
            loginSignupRequest.addProperty("guestToken", guestToken)
        }

        return loginSignupRequest
    }

    /**
     * Null or empty input returns false before the Android email pattern is applied. Any other
     * string passes only if the whole string matches the pattern.
     */
    fun isValidEmail(target: String?): Boolean =
        if (TextUtils.isEmpty(target))
            false
        else
            Patterns.EMAIL_ADDRESS.matcher(target).matches()

    override fun showLoading(show: Boolean) { base.showLoading(show) }

    override fun showDialog(drawable: Int?, colorFilter: String?, buttonText: String?, message: String?,
                            description: String?) { base.showDialog(drawable, colorFilter, buttonText, message, description) }

    override fun isAttached(): Boolean = this.base.isAttached()

    override fun hasNetwork(): Boolean = this.base.hasNetwork()

    override fun showMessage(bundle: Bundle?, message: String?) { base.showMessage(bundle, message) }

    override fun saveUserDetails(userDetails: UserLoginDetails) { base.saveUserDetails(userDetails) }

    override fun saveLoginSession(userDetails: UserLoginDetails) { base.saveLoginSession(userDetails) }

    override fun handleError(e: RetrofitException?, bundle: Bundle?, errorMessage: String?) { base.handleError(e, bundle, errorMessage) }

    override fun onParentLogin(parentLoginDetails: ParentLoginDetails) { base.onParentLogin(parentLoginDetails) }

    override fun onStudentLogin(studentLoginDetails: StudentLoginDetails) { base.onStudentLogin(studentLoginDetails) }

    override fun onTutorLogin(tutorLoginDetails: TutorLoginDetails) { base.onTutorLogin(tutorLoginDetails) }
}
