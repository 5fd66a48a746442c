/*
 * Uploads local files one at a time, each sent as a Base64 body, and collects one Attachment per
 * file. A file's isUploaded is 1 when the server returned a url and 2 otherwise. show starts the
 * chain and updates a counter as results come in; completion or an error dismisses the dialog and
 * hands over the collected list. Cancelling disposes the chain instead.
 */
package upload

import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.util.Base64
import android.widget.TextView
import co.classplus.app.data.model.notices.history.Attachment
import co.rios.vmkev.R
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * Uploads the picked files one by one, showing the progress, and hands back one attachment per
 * file: its server url (uploaded) or none with isUploaded 2 (failed: unreadable or refused).
 * Cancelling stops the uploads.
 */
class UploadDialog(context: Context, private val localPaths: ArrayList<String>, private val dataManager: DataManager, private val listener: Listener) : Dialog(context) {

    interface Listener {
        fun onUploadComplete(attachmentsArray: ArrayList<Attachment>)
        fun onUploadCancelled()
    }

    private val progress = TextView(context).apply { setPadding(48, 48, 48, 48) }
    private var request: Disposable? = null

    init {
        setContentView(progress)
        // This runs only on cancel, not on the dismiss calls below, so an upload that has ended
        // never reports a cancellation.
        setOnCancelListener {
            request?.dispose()
            listener.onUploadCancelled()
        }
    }

    override fun show() {
        super.show()
        val results = ArrayList<Attachment>()
        progress.text = context.getString(R.string.study_uploading, 1, localPaths.size)
        // concatMapSingle waits for each upload to finish before starting the next, so results
        // keep the order of localPaths.
        request = Observable.fromIterable(localPaths).concatMapSingle { path -> upload(path) }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ attachment ->
                results.add(attachment)
                // Shows the number of the file now uploading. With 3 files, it reads 2 of 3 after
                // the first result; after the third result, the count of 4 is capped to 3.
                progress.text = context.getString(R.string.study_uploading, (results.size + 1).coerceAtMost(localPaths.size), localPaths.size)
            }, {
                dismiss()
                listener.onUploadComplete(results)
            }, {
                dismiss()
                listener.onUploadComplete(results)
            })
    }

    private fun upload(path: String) = io.reactivex.Single.fromCallable { read(path) }
        .flatMap { bytes ->
            val attachment = Attachment().apply {
                localPath = path
                // A content uri's decoded last segment can still contain slashes, so only the part
                // after the last slash is kept; with no segment at all, the whole path is used.
                fileName = Uri.parse(path).lastPathSegment?.substringAfterLast('/') ?: path
            }
            dataManager.uploadStudyFile(dataManager.getAccessToken(), JsonObject().apply {
                addProperty("fileName", attachment.fileName)
                addProperty("content", Base64.encodeToString(bytes, Base64.NO_WRAP))
            }).map { response ->
                attachment.apply {
                    url = response.getAsJsonObject("data")?.get("url")?.asString.orEmpty()
                    // An empty or missing url in the response marks the file as failed rather than
                    // throwing.
                    isUploaded = if (url.isEmpty()) 2 else 1
                }
            }.onErrorReturn { attachment.apply { isUploaded = 2 } }
        }

    /** The file's bytes; a file that can't be read gives none (the server refuses it). */
    private fun read(path: String): ByteArray = try {
        val uri = Uri.parse(path)
        // Content and file uris are read through the content resolver, and anything else, such as
        // a bare path, is read as a file; any exception gives an empty array.
        if (uri.scheme == "content" || uri.scheme == "file") context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: ByteArray(0)
        else File(path).readBytes()
    } catch (e: Exception) {
        ByteArray(0)
    }
}
