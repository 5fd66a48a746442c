/*
 * Decides whether a newer app version exists, builds the update bottom sheet, and either installs
 * a stored APK or downloads it in the background. installOrDownload looks for the file through
 * findLocalApk and hands an existing one to installApk. Otherwise it calls
 * startBackgroundDownload, which checks again on the IO dispatcher and then calls
 * downloadAndInstall. That method enqueues FileDownloadWorker and watches its WorkInfo so the
 * sheet learns through setDownloadCompleted whether the work succeeded. The object holds no state
 * of its own; file locations and the saved download time go through AudioFileProvider, and several
 * steps use the application context rather than the caller's.
 */
package app.update

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.LifecycleOwner
import androidx.work.WorkInfo

import co.classplus.app.ClassplusApplication
import co.classplus.app.ui.common.videostore.batchdetail.FileDownloadWorker
import co.rios.vmkev.R

import app.extensions.isNotEmpty
import app.extensions.isYes

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timing.TimeProvider

import app.updatesheet.UpdateBottomSheet
import app.updatesheet.UpdateCallbacks

import app.constants.AudioFileProvider
import app.constants.Constants

object AppUpdateManager {
    /** Answer.YES when the latest version is newer than the installed one. */
    fun isNewerVersion(latestVersion: String?, installedVersion: String?): Int =
        if (compareVersions(latestVersion, installedVersion) == 1) Constants.Answer.YES.value else Constants.Answer.NO.value

    fun hasInstallPermission(): Boolean = canInstallUnknownApps()

    fun downloadApk(version: String?, url: String?, downloadCallback: UpdateBottomSheet?, lifecycleOwner: LifecycleOwner, context: Context) =
        installOrDownload(url, version, downloadCallback, lifecycleOwner, context)

    fun createUpdateSheet(isForceUpdate: Int, context: Context, callBack: UpdateCallbacks, removeActionBtn: Boolean) =
        buildUpdateDialog(isForceUpdate, context, callBack, removeActionBtn)

    /**
     * Returns the File even when it does not exist, so installOrDownload can use its parent folder
     * as the download directory.
     */
    fun findLocalApk(version: String, context: Context): Pair<Boolean, File> {
        val folder = AudioFileProvider.getDownloadFolder(context, version)
        val filename = getApkFileName(version)
        val apk = File(folder, filename)
        val isExists = apk.exists()
        return Pair(isExists, apk)
    }

    fun canInstallUnknownApps(): Boolean {
        // From Android O onward, installing from this app depends on the per-app unknown-sources
        // setting; earlier versions always return true.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val packageManager = ClassplusApplication.appContext.packageManager
            packageManager.canRequestPackageInstalls()
        } else {
            true
        }
    }

    fun getBuildVariant(path: String?): String {
        // The variant is the text between the last '-' and the last '.', used only when that '-'
        // lies in the file name after the last '/'. For example, "dl/app-arm64.apk" gives "arm64",
        // while "dl/app.apk" or a null path gives "Universal".
        val startIndex = path?.lastIndexOf('/')?.plus(1) ?: 0
        val endIndex = path?.lastIndexOf('.') ?: 0
        val varIndex = path?.lastIndexOf('-') ?: 0
        return if (varIndex > startIndex)
            path?.substring(varIndex + 1, endIndex) ?: "Universal"
        else
            "Universal"
    }

    suspend fun checkApkExistsAsync(version: String): Boolean {
        // The file check runs on the IO dispatcher and uses the application context, not the
        // caller's.
        return withContext(Dispatchers.IO) {
            val (isExists, _) = findLocalApk(version, ClassplusApplication.getClassplusApplicationContext())
            return@withContext isExists
        }
    }

    fun downloadAndInstall(context: Context, pathName: String?, version: String, lifecycleOwner: LifecycleOwner?, apkVariant: String?, downloadCallback: UpdateBottomSheet?) {
        val (request, workManager) = FileDownloadWorker.enqueue(context, pathName, getApkFileName(version), apkVariant)
        // LiveData must be observed on the main thread, so the observer is registered from a Main
        // coroutine. If no lifecycleOwner is given, the work is still enqueued but nobody is told
        // when it ends. Because the observer is bound to the owner, it stops once that owner is
        // destroyed.
        CoroutineScope(Dispatchers.Main).launch {
            // Reports the end of the download to the dialog
            val owner = lifecycleOwner ?: return@launch
            workManager.getWorkInfoByIdLiveData(request.id).observe(owner) { workInfo ->
                if (workInfo != null && workInfo.state.isFinished) {
                    downloadCallback?.setDownloadCompleted(workInfo.state == WorkInfo.State.SUCCEEDED)
                }
            }
        }
        val localContext = ClassplusApplication.getClassplusApplicationContext()
        // The download time is saved right after the work is enqueued, not when it completes.
        AudioFileProvider.saveDownloadTime(localContext, TimeProvider.now())
    }

    fun installOrDownload(pathName: String?, version: String?, downloadCallback: UpdateBottomSheet?, lifecycleOwner: LifecycleOwner, context: Context) {
        // Does nothing unless both the path and the version pass isNotEmpty.
        if (isNotEmpty(pathName) && isNotEmpty(version)) {
            val safeSuffix: String = version ?: ""
            val (isExists, apk) = findLocalApk(safeSuffix, context)
            if (isExists)
                installApk(apk, context)
            else {
                Toast.makeText(context, R.string.downloading, Toast.LENGTH_SHORT).show()
                // Reports the download as not completed to the sheet before the background
                // download begins.
                downloadCallback?.setDownloadCompleted(false)
                startBackgroundDownload(version, context, lifecycleOwner, downloadCallback, pathName, apk.parent)
            }
        }
    }

    private fun getDensityFolder(context: Context): String {
        return when(context.resources.displayMetrics.densityDpi) {
            in 0..479 -> ""
            in 480..639 -> ""
            else -> ""
        }
    }

    fun getApkFileName(version: String): String {
        // The name is the package name followed directly by the version, so for a package "a.b"
        // and version "2.1" the file is "a.b2.1.apk".
        return "${ClassplusApplication.appContext.packageName}$version.apk"
    }

    fun buildUpdateDialog(isForceUpdate: Int, context: Context, callBack: UpdateCallbacks, removeActionBtn: Boolean = false): UpdateBottomSheet {
        val updateMessage = context.getString(R.string.please_update_the_app_to_use_latest_features)
        // canInstallUnknownApps picks both the steps text and the raw resource, while
        // isForceUpdate picks the title and whether YES or NO is passed on to the sheet.
        val updateSteps = if (!canInstallUnknownApps()) {
            context.getString(R.string.app_update_available_steps)
        } else {
            context.getString(R.string.app_update_steps_with_setting_permission)
        }
        val raw = if (!canInstallUnknownApps()) {
            R.raw.full_apk_d
        } else {
            R.raw.apk_install_only
        }
        val dialog = if (isYes(isForceUpdate)) {
            UpdateBottomSheet.newInstance(
                    context.getString(R.string.app_update_req),
                    updateMessage,
                    updateSteps,
                    raw,
                    callBack,
                    Constants.Answer.YES.value,
                    removeActionBtn
            )
        } else {
            UpdateBottomSheet.newInstance(
                    context.getString(R.string.app_update_available),
                    updateMessage,
                    updateSteps,
                    raw,
                    callBack,
                    Constants.Answer.NO.value,
                    removeActionBtn
            )
        }

        return dialog
    }

    fun installApk(filePath: File, context: Context) {
        context.apply {
            val installIntent = Intent(Intent.ACTION_VIEW)
            // NEW_TASK is needed because the activity is started from the application context, and
            // the read-URI grant lets the installer open the FileProvider content URI.
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            installIntent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)
            // Inside apply, this is the passed context, which is used to build the URI and read
            // the provider authority.
            val apkUri = FileProvider.getUriForFile(this, getString(R.string.classplus_provider_authority), filePath)
            installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive")
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // Either a missing installer activity or any other failure shows the same permission
            // toast instead of crashing.
            try {
                ContextCompat.startActivity(ClassplusApplication.appContext, installIntent, null)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(ClassplusApplication.appContext, ClassplusApplication.appContext.getString(R.string.make_sure_to_give_permission), Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Toast.makeText(ClassplusApplication.appContext, ClassplusApplication.appContext.getString(R.string.make_sure_to_give_permission), Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun isApkFile(fileName: String): Boolean {
        // The match ignores case, so "APP.APK" counts as an APK.
        return fileName.endsWith(".apk", true)
    }

     fun compareVersions(version1: String?, version2: String?): Int {
         // Returns 0 when either version is null or empty, or when the two are equal; otherwise it
         // returns 1 if version1 is higher and 2 if version2 is higher.
         if (version1.isNullOrEmpty() || version2.isNullOrEmpty()) return 0

         val v1Parts = version1.split('.')
         val v2Parts = version2.split('.')
         val length = maxOf(v1Parts.size, v2Parts.size)

         for (i in 0 until length) {
             // Missing or non-numeric parts count as 0, so "1.2" equals "1.2.0", and "1.10"
             // against "1.9" returns 1 because 10 > 9.
             val num1 = v1Parts.getOrNull(i)?.toIntOrNull() ?: 0
             val num2 = v2Parts.getOrNull(i)?.toIntOrNull() ?: 0
             if (num1 != num2) {
                 return if (num1 > num2) 1 else 2
             }
         }
         return 0
     }

    fun startBackgroundDownload(versionName: String?, context: Context, lifecycleOwner: LifecycleOwner, downloadCallback: UpdateBottomSheet?, pathName: String?, directory: String?) {
        // The file is named by the version alone, as installOrDownload looks it up
        val version = versionName ?: return
        // The coroutine starts on Main, and checkApkExistsAsync moves the file check to IO before
        // downloadAndInstall runs back on Main.
        CoroutineScope(Dispatchers.Main).launch {
            // Downloads only when the apk is not stored yet
            if (!checkApkExistsAsync(version)) {
                downloadAndInstall(context, pathName, version, lifecycleOwner, getBuildVariant(pathName), downloadCallback)
            }
        }
    }
}
