/*
 * Declares the calls passed between a screen and its logic. They cover progress, dialogs and
 * messages, the attachment and network checks, saving the logged-in user and session, error
 * reporting, and a separate callback for each kind of user after login.
 */
package co.classplus.app.ui.base

import android.os.Bundle
import co.classplus.app.data.model.login_signup_otp.ParentLoginDetails
import co.classplus.app.data.model.login_signup_otp.StudentLoginDetails
import co.classplus.app.data.model.login_signup_otp.TutorLoginDetails
import co.classplus.app.data.model.login_signup_otp.UserLoginDetails
import co.classplus.app.data.network.retrofit.RetrofitException

/**
 * The callbacks a screen's logic receives from its view and hands back to it.
 */
interface BaseViewListener {
    /**
     * One flag both shows and hides progress, unlike MvpView's separate pair.
     */
    fun showLoading(show: Boolean)
    fun showDialog(drawable: Int?, colorFilter: String?, buttonText: String?, message: String?, description: String?)
    fun isAttached(): Boolean
    fun hasNetwork(): Boolean
    fun showMessage(bundle: Bundle?, message: String?)
    fun saveUserDetails(userDetails: UserLoginDetails)
    fun saveLoginSession(userDetails: UserLoginDetails)
    fun handleError(e: RetrofitException?, bundle: Bundle?, errorMessage: String?)
    fun onParentLogin(parentLoginDetails: ParentLoginDetails)
    fun onStudentLogin(studentLoginDetails: StudentLoginDetails)
    fun onTutorLogin(tutorLoginDetails: TutorLoginDetails)
}
