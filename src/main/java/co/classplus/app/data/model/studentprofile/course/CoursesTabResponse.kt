/*
 * Models the courses-tab answer three levels deep: data, then responseData, then the course list
 * and its counts.
 */
package co.classplus.app.data.model.studentprofile.course

/** A user's purchased courses for the profile's courses tab; neverPurchased = 1 when the user never bought one;
 * storeCourseCount: the courses the store offers. */
class CoursesTabResponse(val data: Data? = null) {
    class Data(val responseData: ResponseData? = null) {
        /**
         * The counts stay 0 and the list stays null when the answer leaves them out.
         */
        class ResponseData(val courses: ArrayList<CourseModel>? = null, val neverPurchased: Int = 0, val storeCourseCount: Int = 0)
    }
}

/** A purchased course: its price paid and the receipt of the purchase. */
class CourseModel(@get:JvmName("id") val id: Int = 0, @get:JvmName("name") val name: String? = null, val price: Double = 0.0,
                  val purchasedOn: String? = null, val receiptUrl: String? = null) {
    /**
     * As in the other profile models, JvmName renames the property getter so this getter can keep
     * its name.
     */
    fun getId(): Int = id

    fun getName(): String? = name
}
