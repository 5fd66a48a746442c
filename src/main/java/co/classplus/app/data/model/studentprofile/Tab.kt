package co.classplus.app.data.model.studentprofile

/** One tab of a profile as the server lists it; tabCategory picks the screen that shows it. */
class Tab(
    val tabCategory: String? = null,
    val title: String? = null,
)
