package co.classplus.app.data.model.login_signup_otp

class TutorLoginDetails : UserLoginDetails() {
    var tutorId: Int = -1
}
