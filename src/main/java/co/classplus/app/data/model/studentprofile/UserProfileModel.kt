package co.classplus.app.data.model.studentprofile

import co.classplus.app.data.model.base.UserBaseModel

/**
 * A user's profile as the viewer may see it: the user, the tabs to show and what the viewer may do
 * (canEdit: edit sections; canAdd: add parents; readOnly: no contact actions).
 */
class UserProfileModel(
    val user: UserBaseModel? = null,
    val tabs: ArrayList<Tab>? = null,
    val canEdit: Int = 0,
    val canAdd: Int = 0,
    val readOnly: Int = 0,
)
