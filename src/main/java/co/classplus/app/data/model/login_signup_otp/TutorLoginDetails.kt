/*
 * Adds the tutor's id and premium state; premiumExpiry arrives as text and must be parsed to a
 * Long before it is used as a time.
 */
package co.classplus.app.data.model.login_signup_otp

class TutorLoginDetails : UserLoginDetails() {
    var tutorId: Int = -1
    /** "faculty" for an organisation's faculty, who have no premium plan of their own. */
    var premiumType: String? = null
    /** 1 while premium is active. */
    var premiumStatus: Int? = null
    /** Epoch milliseconds. */
    var premiumExpiry: String? = null
}
