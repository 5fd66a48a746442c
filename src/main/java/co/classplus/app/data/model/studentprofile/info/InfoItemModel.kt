package co.classplus.app.data.model.studentprofile.info

/**
 * One field of a profile section: its label, type (a Constants.FieldType value), value and the
 * rules the edit form follows. For PARENT and STUDENT rows, id is that person's user id and value,
 * value2 their mobile and e-mail.
 */
class InfoItemModel(
    val id: Int? = null,
    val key: String? = null,
    val subSectionName: String? = null,
    var value: String? = null,
    val value2: String? = null,
    val type: String? = null,
    val isValueEditable: Int? = null,
    val isMandatory: Int? = null,
    val showOnlyOnEdit: Int? = null,
    val iconUrl: String? = null,
    val placeHolder: String? = null,
    val options: ArrayList<String>? = null,
)
