/*
 * Models the profile's assignments answer as immutable rows. Every constructor value has a
 * default, so a missing key keeps 0 or null.
 */
package co.classplus.app.data.model.studentprofile.Assignment

import co.classplus.app.data.model.common.deeplink.DeeplinkModel

/**
 * An assignment given to a student: source is its batch or course, testType a Constants.TestMode value,
 * assignedOn "yyyy-MM-dd", status 2 submitted or 3 pending; its deeplink opens it.
 */
class AssignmentModel(
    val id: Int = 0,
    val title: String? = null,
    val source: String? = null,
    val testType: Int = 0,
    val assignedOn: String? = null,
    val status: Int = 0,
    private val deeplink: DeeplinkModel? = null,
) {
    /**
     * Because deeplink is private, Kotlin generates no getter for it, so this function can take
     * the getDeeplink name without a clash.
     */
    fun getDeeplink(): DeeplinkModel? = deeplink
}

/** A student's assignments: {"data": {"assignments": [AssignmentModel]}}. */
class AssignmentsResponse(val data: Data? = null) {
    /**
     * assignments is null, not an empty list, when the answer omits it.
     */
    class Data(val assignments: ArrayList<AssignmentModel>? = null)
}
