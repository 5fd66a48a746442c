/*
 * Adds the parent's id and children, which Gson fills when the role is parent.
 */
package co.classplus.app.data.model.login_signup_otp

import co.classplus.app.data.model.base.StudentBaseModel

class ParentLoginDetails : UserLoginDetails() {
    var parentId: Int = -1
    var children: ArrayList<StudentBaseModel> = ArrayList()
}
