package base

import android.app.AlertDialog
import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.constants.PermissionUseCase
import co.classplus.app.ClassplusApplication
import co.classplus.app.di.ActivityComponent
import co.classplus.app.ui.base.BaseActivity
import co.classplus.app.ui.base.MvpView
import co.rios.vmkev.R

/**
 * The base of the app's fragments: injection, the view-model factory, a one-argument
 * onViewCreated(View) hook run once the view exists, loading, messages, a retry for a failed call
 * and runtime permissions (asked through the host BaseActivity).
 */
abstract class BaseFragment : Fragment(), MvpView {

    private var loadingDialog: Dialog? = null

    val activityComponent: ActivityComponent
        get() = (requireActivity().application as ClassplusApplication).component

    fun getFragmentComponent(): ActivityComponent = activityComponent

    val vmFactory: ViewModelProvider.Factory
        get() = activityComponent.vmFactory

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewCreated(view)
    }

    /** Runs once the fragment's view is created. */
    open fun onViewCreated(view: View) = Unit

    override fun showLoading() {
        val dialog = loadingDialog ?: Dialog(requireContext()).apply {
            setContentView(ProgressBar(context))
            setCancelable(false)
        }
        loadingDialog = dialog
        dialog.show()
    }

    override fun hideLoading() {
        loadingDialog?.dismiss()
    }

    override fun showToast(message: String?) {
        context?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }
    }

    override fun showToastRes(message: Int) = showToast(context?.getString(message))

    override fun showError(message: String?) = showToast(message ?: context?.getString(R.string.something_went_wrong))

    override fun showRetry(message: String?, retry: Runnable) {
        AlertDialog.Builder(context ?: return)
            .setMessage(message)
            .setPositiveButton(R.string.retry) { _, _ -> retry.run() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    fun hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED

    open fun onPermissionResult(permissionUseCase: PermissionUseCase) = Unit

    // Panels of a host screen (issue 19)

    /** A host that keeps track of the panels it shows. */
    interface ParentCallback {
        fun register(fragment: Fragment)
    }

    /** The host activity when it keeps track of its panels. */
    open fun parentCallback(): ParentCallback? = activity as? ParentCallback

    /** Runs with the fragment's view, for fragments that set up their views in one place. */
    open fun onViewReady(mView: View) = Unit
}
