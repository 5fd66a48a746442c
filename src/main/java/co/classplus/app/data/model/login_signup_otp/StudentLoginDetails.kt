/*
 * Adds the student's own id, -1 when the answer lacks it.
 */
package co.classplus.app.data.model.login_signup_otp

class StudentLoginDetails : UserLoginDetails() {
    var studentId: Int = -1
}
