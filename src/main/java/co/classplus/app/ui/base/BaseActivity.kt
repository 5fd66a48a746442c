/*
 * Gives every screen one shared set of services: the injection component from the application, one
 * reusable loading dialog, toasts, and a Retry dialog for the MvpView calls a presenter makes.
 * askPermission remembers a permission request by its request code. When the system answers, the
 * request is looked up by that code and delivered once through onPermissionResult.
 */
package co.classplus.app.ui.base

import android.app.AlertDialog
import android.app.Dialog
import android.content.pm.PackageManager
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.constants.PermissionUseCase
import co.classplus.app.ClassplusApplication
import co.classplus.app.di.ActivityComponent
import co.rios.vmkev.R

/**
 * The base of the app's screens: injection, a loading indicator, toasts, a retry for a failed call
 * and runtime permissions.
 */
abstract class BaseActivity : AppCompatActivity(), MvpView {

    /**
     * Built on the first showLoading and kept, so later calls show this same dialog instead of
     * stacking new ones.
     */
    private var loadingDialog: Dialog? = null
    /**
     * Requests still waiting for an answer, keyed by request code; a second request with the same
     * code replaces the first before it is answered.
     */
    private val permissionRequests = HashMap<Int, PermissionUseCase.Request>()

    /**
     * Assumes the application object is the app's own application class; any other class throws a
     * ClassCastException here.
     */
    fun getActivityComponent(): ActivityComponent = (application as ClassplusApplication).component

    override fun showLoading() {
        val dialog = loadingDialog ?: Dialog(this).apply {
            setContentView(ProgressBar(context))
            // Not cancelable, so Back cannot dismiss it; only hideLoading does.
            setCancelable(false)
        }
        loadingDialog = dialog
        dialog.show()
    }

    override fun hideLoading() {
        loadingDialog?.dismiss()
    }

    fun isLoading(): Boolean = loadingDialog?.isShowing == true

    override fun showToast(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun showToastRes(message: Int) = showToast(getString(message))

    /**
     * A null message falls back to the generic something-went-wrong text.
     */
    override fun showError(message: String?) = showToast(message ?: getString(R.string.something_went_wrong))

    /**
     * Cancel only closes the dialog; the retry runs only from the positive button.
     */
    override fun showRetry(message: String?, retry: Runnable) {
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(R.string.retry) { _, _ -> retry.run() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    fun hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

    /** Asks for the use case's permissions; the answer arrives in onPermissionResult. */
    fun askPermission(permissionUseCase: PermissionUseCase) {
        // A use case that is not a Request is ignored and never gets an answer.
        if (permissionUseCase is PermissionUseCase.Request) {
            permissionRequests[permissionUseCase.requestCode] = permissionUseCase
            ActivityCompat.requestPermissions(this, permissionUseCase.permissions, permissionUseCase.requestCode)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // remove both finds the request and forgets it, so each request is answered once; codes
        // not asked for here go only to super. Granted means every result is granted; an empty
        // result array, as when the request is interrupted, counts as refused. Example: camera
        // granted and storage denied gives false.
        permissionRequests.remove(requestCode)?.let { request ->
            request.setGranted(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
            onPermissionResult(request)
        }
    }

    open fun onPermissionResult(permissionUseCase: PermissionUseCase) = Unit
}
