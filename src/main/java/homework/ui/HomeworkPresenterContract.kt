/*
 * Declares the presenter calls the submission screen makes: loading a student's submission,
 * changing its status, sending a reminder and retrying a failed request. It also declares the
 * file-name and image-url helpers.
 */
package homework.ui

import android.os.Bundle
import com.google.gson.JsonObject

/** What the student-submission screen asks of its presenter. */
interface HomeworkPresenterContract<V : HomeworkStudentView> {
    fun blurThumbnailUrl(imageUrl: String): String
    fun getFileName(url: String): String
    fun getFileExtension(url: String): String
    fun updateStatus(id: Int, studentId: Int, statusRequest: JsonObject)
    fun sendReminder(id: Int, studentId: Int)
    fun loadDetail(id: Int, studentId: Int)
    fun retryRequest(bundle: Bundle, errorCode: String)
    fun getCount(): Int
    fun getImageUrl(): String?
    fun setImageUrl(imageUrl: String?)
}
