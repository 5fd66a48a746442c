package app.constants

import android.content.Context
import java.io.File

/**
 * Where downloaded files are kept, and when the last download started.
 */
object AudioFileProvider {

    /** The one folder of downloaded APKs; the name (a version or variant) only tells files apart. */
    @JvmStatic
    fun getDownloadFolder(context: Context, name: String): File =
        File(context.getExternalFilesDir(null) ?: context.filesDir, "apk").apply { mkdirs() }

    @JvmStatic
    fun saveDownloadTime(context: Context, time: Long) {
        context.getSharedPreferences("downloads", Context.MODE_PRIVATE).edit().putLong("apk_download_time", time).apply()
    }

    /** A new file for an audio recording, in the app's own files. */
    @JvmStatic
    fun createAudioFile(context: Context): File? = try {
        File(File(context.getExternalFilesDir(null) ?: context.filesDir, "audio").apply { mkdirs() }, "audio_${System.currentTimeMillis()}.m4a")
    } catch (e: Exception) {
        null
    }
}

