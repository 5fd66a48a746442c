package co.classplus.app.data.model.studentprofile.info

/** The info tab: its sections and what the viewer may do (as in UserProfileModel). */
class ProfileInfoModel(
    val sections: ArrayList<InfoAdapterModel>? = null,
    val canEdit: Int = 0,
    val canAdd: Int = 0,
    val readOnly: Int = 0,
)
