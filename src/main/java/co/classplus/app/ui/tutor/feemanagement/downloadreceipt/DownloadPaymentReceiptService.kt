package co.classplus.app.ui.tutor.feemanagement.downloadreceipt

import android.app.Service
import android.content.Intent
import android.os.Environment
import android.os.IBinder
import app.constants.ErrorLogger
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/** Downloads a payment receipt (extra "param_bundle" → "param_download_url") to the app's downloads. */
class DownloadPaymentReceiptService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val url = intent?.getBundleExtra(PARAM_BUNDLE)?.getString(PARAM_DOWNLOAD_URL)
        if (url == null) {
            stopSelf(startId)
            return START_NOT_STICKY
        }
        Thread {
            try {
                OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (response.isSuccessful) {
                        File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), url.substringAfterLast('/'))
                            .writeBytes(response.body()!!.bytes())
                    }
                }
            } catch (e: IOException) {
                ErrorLogger.logException(e)
            }
            stopSelf(startId)
        }.start()
        return START_NOT_STICKY
    }

    companion object {
        const val PARAM_BUNDLE = "param_bundle"
        const val PARAM_DOWNLOAD_URL = "param_download_url"
    }
}
