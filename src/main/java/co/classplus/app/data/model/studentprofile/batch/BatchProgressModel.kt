/*
 * Holds one batch's progress for a student. notificationsOn is the only mutable field, and
 * listFrom reads a whole array of these at once.
 */
package co.classplus.app.data.model.studentprofile.batch

/** A batch of the student with the share of its content the student has completed. */
class BatchProgressModel(
    @get:JvmName("batchId") val batchId: Int = 0,
    @get:JvmName("name") val name: String? = null,
    val batchCode: String? = null,
    val percentage: Int = 0,
    val completedContentCount: Int = 0,
    val totalContentCount: Int = 0,
    var notificationsOn: Int = 0,
) {
    fun getBatchId(): Int = batchId

    fun getName(): String? = name

    /**
     * The anonymous TypeToken subclass keeps the element type at runtime, so Gson builds
     * BatchProgressModel items instead of generic maps.
     */
    companion object {
        /** The batches of a batches-progress answer (its "batches" array). */
        fun listFrom(batches: com.google.gson.JsonElement?): ArrayList<BatchProgressModel> =
            com.google.gson.Gson().fromJson(batches, object : com.google.gson.reflect.TypeToken<ArrayList<BatchProgressModel>>() {}.type)
    }
}
