/*
 * Backs the homework form. It answers small questions the form asks, such as permissions, file
 * extensions and whether a time is past, and it performs the save. The save reports through
 * saveState. Files that only exist locally are uploaded one at a time, and each upload writes its
 * url into the same Attachment object. The homework is then created or updated with every
 * attachment's url.
 */
package app.homework.ui

import android.Manifest
import android.os.Build
import android.util.Base64
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.constants.Constants
import co.classplus.app.data.model.homework.AssignmentDetail
import co.classplus.app.data.model.notices.history.Attachment
import co.classplus.app.data.network.retrofit.RetrofitException
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import java.util.Calendar
import yi.SchedulerProvider

/**
 * The homework form's data (scoped to its activity): settings the form reads, and the save: each
 * new file is uploaded, then the homework is created or updated with the uploaded urls.
 */
class HomeworkCreateViewModel(private val dataManager: DataManager, private val schedulerProvider: SchedulerProvider) : ViewModel() {

    /**
     * A save runs Saving, then zero or more Uploaded, then exactly one Saved or Failed.
     */
    sealed class SaveState {
        object Saving : SaveState()
        class Uploaded(val attachment: Attachment) : SaveState()
        object Saved : SaveState()
        class Failed(val message: String?) : SaveState()
    }

    val saveState = MutableLiveData<SaveState>()
    private val disposables = CompositeDisposable()
    /**
     * Kept as text and parsed only when a homework is created. A missing or non-numeric value
     * sends -1.
     */
    private var batchId: String? = null

    fun setBatchId(id: String) {
        batchId = id
    }

    fun isStartDateEnabled() = true

    fun getDataManager() = dataManager

    fun getAudioRecordingSetting() = Constants.Answer.YES.value

    /** The permissions to ask for: storage is not asked on Android 13+, where the pickers need none. */
    fun getPermissionRequests(vararg permissions: String): Array<String> =
        permissions.filterNot { Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && it == Manifest.permission.WRITE_EXTERNAL_STORAGE }.toTypedArray()

    /**
     * Only the last path segment is examined. "/a/b/Notes.PDF" gives "pdf", "/a.b/file" gives
     * null, and a null path gives null.
     */
    fun getFileExtension(path: String?): String? = path?.substringAfterLast('/')?.takeIf { it.contains('.') }?.substringAfterLast('.')?.lowercase()

    /** Whether the day of the calendar at the hour and minute is already past. */
    fun isPastDateTime(calendar: Calendar, hour: Int, minute: Int): Boolean {
        // Works on a clone, so the caller's calendar is not changed. Seconds and milliseconds are
        // kept from the calendar.
        val picked = (calendar.clone() as Calendar).apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
        }
        // A time equal to now already counts as past.
        return picked.timeInMillis <= System.currentTimeMillis()
    }

    /** Uploads the attachments without a url, then creates (id 0) or updates the homework. */
    fun save(detail: AssignmentDetail, attachments: List<Attachment>) {
        saveState.value = SaveState.Saving
        val token = dataManager.getAccessToken()
        // Only files with no url and a local path are uploaded. Attachments that already have a
        // url are sent as they are. fromCallable reads and Base64-encodes the file when the upload
        // is subscribed, not here, and NO_WRAP keeps line breaks out of the content.
        val uploads = attachments.filter { it.url.isBlank() && it.localPath.isNotEmpty() }.map { attachment ->
            Single.fromCallable {
                JsonObject().apply {
                    addProperty("fileName", File(attachment.localPath).name)
                    addProperty("content", Base64.encodeToString(File(attachment.localPath).readBytes(), Base64.NO_WRAP))
                }
            }.flatMap { dataManager.uploadHomeworkFile(token, it) }.map { answer ->
                attachment.apply { url = answer.getAsJsonObject("data").get("url").asString }
            }
        }
        // concat runs the uploads one after another, in list order. With nothing to upload, toList
        // gives an empty list and goes straight to the save. A failed upload ends the chain with
        // Failed, and the homework is not saved.
        disposables.add(Single.concat(uploads).toList()
            .flatMap { uploaded ->
                uploaded.forEach { saveState.postValue(SaveState.Uploaded(it)) }
                // The homework is serialized with Gson, its attachments and students are dropped,
                // and the attachments are rebuilt as url entries. Only attachments that already
                // exist (id above 0) keep their id.
                val body = Gson().toJsonTree(detail).asJsonObject.apply {
                    remove("attachments")
                    remove("students")
                    add("attachments", JsonArray().apply {
                        // This walks the original list, whose uploaded entries now carry the urls
                        // set during the upload step.
                        attachments.forEach { attachment -> add(JsonObject().apply { if (attachment.id > 0) addProperty("id", attachment.id); addProperty("url", attachment.url) }) }
                    })
                }
                // An id above 0 updates that homework. Otherwise a new one is created in the
                // batch.
                if (detail.id > 0) dataManager.updateHomework(token, detail.id, body)
                else dataManager.createHomework(token, batchId?.toIntOrNull() ?: -1, body)
            }
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ saveState.value = SaveState.Saved }, {
                // Shows the server's message for a RetrofitException, otherwise the throwable's
                // own message.
                saveState.value = SaveState.Failed((it as? RetrofitException)?.getErrorMessage() ?: it.message)
            }))
    }

    override fun onCleared() = disposables.dispose()
}
