package co.classplus.app.data.model.studentprofile.info

/** A section of the profile's info tab with its fields; isExpended is the screen's own state. */
class InfoAdapterModel(
    val sectionId: Int = 0,
    val sectionName: String? = null,
    val sectionNameToShow: String? = null,
    val isValueEditable: Int? = null,
    val subSections: ArrayList<InfoItemModel>? = null,
    val sectionFooter: SectionFooterData? = null,
    var isExpended: Boolean = false,
)
