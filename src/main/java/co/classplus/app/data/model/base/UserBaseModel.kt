/*
 * Holds the signed-in user's profile; text fields default to empty strings and the optional Int
 * settings to null, which is what a missing JSON key leaves.
 */
package co.classplus.app.data.model.base

/**
 * The signed-in person: type is a Constants.UserRole value.
 */
class UserBaseModel {
    var id: Int = -1
    var name: String = ""
    var type: Int = -1
    var countryExt: String? = null
    var mobile: String = ""
    var email: String = ""
    var imageUrl: String? = null
    var bio: String? = null
    var isSubAdmin: Int? = null
    var isEmailEnabled: Int? = null
    var isSmsEnabled: Int? = null
    var isGroupStudyEnabled: Int? = null
}
