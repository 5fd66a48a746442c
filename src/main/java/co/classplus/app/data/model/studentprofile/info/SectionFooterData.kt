package co.classplus.app.data.model.studentprofile.info

/** A note under a section's last field; colours as "#RRGGBB". */
class SectionFooterData(
    val text: String? = null,
    val textColor: String? = null,
    val backgroundColor: String? = null,
)
