package co.classplus.app.data.model.login_signup_otp

class ParentLoginDetails : UserLoginDetails() {
    var parentId: Int = -1
}
