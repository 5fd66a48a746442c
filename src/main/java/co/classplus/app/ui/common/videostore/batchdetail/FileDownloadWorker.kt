/*
 * Downloads one URL to a named file on a WorkManager worker thread. enqueue packs the URL and the
 * file name into the work's input data, and doWork reads them back. The response is streamed into
 * a .part file, which is renamed to the final name only after the copy completes.
 */
package co.classplus.app.ui.common.videostore.batchdetail

import android.content.Context
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.constants.AudioFileProvider
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * Downloads a file from the server into the download folder, in the background.
 */
class FileDownloadWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        // A missing URL or name fails the work, and WorkManager does not retry a failure.
        val url = inputData.getString(KEY_URL) ?: return Result.failure()
        val fileName = inputData.getString(KEY_FILE_NAME) ?: return Result.failure()
        val target = File(AudioFileProvider.getDownloadFolder(applicationContext, fileName), fileName)
        val partial = File(target.path + ".part")
        return try {
            // A blocking call is acceptable here because doWork runs off the main thread.
            OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) return Result.failure()
                partial.outputStream().use { response.body()!!.byteStream().copyTo(it) }
            }
            if (partial.renameTo(target)) Result.success() else Result.failure()
        } catch (e: IOException) {
            // An IO error during the copy removes the half-written part file.
            partial.delete()
            Result.failure()
        }
    }

    companion object {
        private const val KEY_URL = "url"
        private const val KEY_FILE_NAME = "file_name"

        /** Queues the download of pathName as fileName (of any variant); returns the request and its WorkManager. */
        @JvmStatic
        fun enqueue(context: Context, pathName: String?, fileName: String, apkVariant: String?): Pair<OneTimeWorkRequest, WorkManager> {
            val request = OneTimeWorkRequest.Builder(FileDownloadWorker::class.java)
                .setInputData(Data.Builder().putString(KEY_URL, pathName).putString(KEY_FILE_NAME, fileName).build())
                .build()
            // The WorkManager is returned with the request so the caller can follow the work's
            // state by its id.
            val workManager = WorkManager.getInstance(context)
            workManager.enqueue(request)
            return Pair(request, workManager)
        }
    }
}
