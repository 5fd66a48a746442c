/*
 * Base class for the app's fragments, implementing MvpView with toasts, a retry dialog and a
 * reused non-cancelable loading dialog. Its onViewCreated override calls the one-argument
 * onViewCreated(View) and then setUp, so subclasses override hooks instead of the framework
 * method. A plain permission request reports to onPermissionResult(requestCode, isGranted). A
 * PermissionUseCase is kept pending until a result with its code arrives. Fragments that attach a
 * root view get onFragmentViewCreated after view state is restored, and onReloadRequested whenever
 * they are resumed and shown but not yet marked loaded.
 */
package base

import android.app.AlertDialog
import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.constants.PermissionUseCase
import co.classplus.app.ClassplusApplication
import com.google.gson.Gson
import co.classplus.app.data.model.studentprofile.MetaData
import co.classplus.app.data.model.studentprofile.Tab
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

    /**
     * Created by the first showLoading and reused afterwards, so repeated calls show one dialog
     * instead of stacking new ones. setCancelable(false) means back and outside taps don't close
     * it.
     */
    private var loadingDialog: Dialog? = null

    /**
     * Looked up from the application on every read; requireActivity throws while the fragment is
     * detached.
     */
    val activityComponent: ActivityComponent
        get() = (requireActivity().application as ClassplusApplication).component

    fun getFragmentComponent(): ActivityComponent = activityComponent

    val vmFactory: ViewModelProvider.Factory
        get() = activityComponent.vmFactory

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The hook runs before setUp, so whatever setUp relies on can be prepared in
        // onViewCreated(View).
        onViewCreated(view)
        setUp(view)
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

    /**
     * A detached fragment has no context: the string resolves to null, and showToast, which also
     * needs a context, shows nothing.
     */
    override fun showToastRes(message: Int) = showToast(context?.getString(message))

    /**
     * A null message falls back to the generic error string.
     */
    override fun showError(message: String?) = showToast(message ?: context?.getString(R.string.something_went_wrong))

    override fun showRetry(message: String?, retry: Runnable) {
        // Without a context no dialog appears and retry never runs.
        AlertDialog.Builder(context ?: return)
            .setMessage(message)
            .setPositiveButton(R.string.retry) { _, _ -> retry.run() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * requireContext throws when the fragment is detached.
     */
    fun hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED

    open fun onPermissionResult(permissionUseCase: PermissionUseCase) = Unit

    /** Set from the TO_PERFORM_API_WORK argument: the fragment loads its data as soon as its view is set up. */
    @JvmField
    var toPerformApiWork: Boolean = false

    /**
     * Changed only through setDataLoaded. The reload checks in onResume and onHiddenChanged read
     * it, as does hasData.
     */
    private var dataLoaded = false

    fun setDataLoaded(loaded: Boolean) {
        dataLoaded = loaded
    }

    fun isDataLoaded(): Boolean = dataLoaded

    /** Sets up the fragment's views through the [setupViews] hook. */
    fun initViews(viewGroup: ViewGroup) = setupViews(viewGroup)

    open fun setupViews(view: View) = Unit

    /** Loads the fragment's data (again): the host calls it for the first load and after a failure. */
    open fun retryLoad() = Unit

    /** True while no refresh of the fragment's data is in progress. */
    open fun isIdle(): Boolean = true

    /**
     * The same as isIdle unless a fragment with a separate refresh state overrides it.
     */
    open fun isRefreshIdle(): Boolean = isIdle()

    /** A blocking progress indicator, besides the fragment's own loading state. */
    open fun showProgress() {
        val dialog = progressDialog ?: Dialog(requireContext()).apply {
            setContentView(ProgressBar(context))
            setCancelable(false)
        }
        progressDialog = dialog
        dialog.show()
    }

    open fun hideProgress() {
        progressDialog?.dismiss()
    }

    /**
     * Separate from loadingDialog: showProgress and showLoading each keep their own dialog, and
     * hiding one leaves the other up.
     */
    private var progressDialog: Dialog? = null

    /** Turns pull-to-refresh on or off where the fragment's view is a SwipeRefreshLayout. */
    fun enableRefresh(enable: Boolean) {
        (view as? SwipeRefreshLayout)?.isEnabled = enable
    }


    /** Repeats the screen's failed load. */
    open fun onRetryRequested() = Unit

    open fun showRefreshing() = Unit

    open fun hideRefreshing() = Unit

    open fun isRefreshing(): Boolean = false

    /**
     * This overload drives loadingDialog through showLoading and hideLoading, not the
     * progressDialog of showProgress().
     */
    fun showProgress(show: Boolean) = if (show) showLoading() else hideLoading()

    fun showInfoMessage(message: String?) = showToast(message)

    fun showErrorMessage(@StringRes message: Int) = showToastRes(message)

    fun showErrorToast(@StringRes message: Int) = showToastRes(message)

    /** Set by screens whose filter is in force; an indicator may read it. */
    var filterApplied: Boolean = false

    /** The fragment's views are bound by hand; nothing to keep. */
    @Suppress("UNUSED_PARAMETER")
    fun setUnBinder(root: ViewGroup) = Unit

    /**
     * Also drives loadingDialog; it doesn't touch isLoadingState.
     */
    fun setLoading(loading: Boolean) = if (loading) showLoading() else hideLoading()

    fun showMessage(@StringRes message: Int) = showToastRes(message)

    fun showError(@StringRes message: Int) = showToastRes(message)

    /** Asks for the permissions; the answer arrives in onPermissionResult(requestCode, isGranted). */
    fun requestPermission(requestCode: Int, permissions: Array<String>) = requestPermissions(permissions, requestCode)

    @Deprecated("Fragment API")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        @Suppress("DEPRECATION")
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // isGranted is true only when every requested permission was granted. An empty result, as
        // after an interrupted request, counts as denied.
        onPermissionResult(requestCode, grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
        // Runs after the code-based callback. Only a result whose code matches the pending use
        // case reaches onPermissionResult(useCase), and clearing the pending case first means it
        // is answered once.
        pendingUseCase?.takeIf { it.codeAndPermissions()?.first == requestCode }?.let { pendingUseCase = null; it.setGranted(grantResults.all { r -> r == PackageManager.PERMISSION_GRANTED }); onPermissionResult(it) }
    }

    open fun onPermissionResult(requestCode: Int, isGranted: Boolean) = Unit

    /** Sets up the fragment's views: the same hook as [setupViews]. */
    open fun setUpLayout(viewGroup: ViewGroup) = setupViews(viewGroup)

    /** True while the fragment's own load runs (set by the fragment around its request). */
    var isLoadingState: Boolean = false
        /**
         * Only showLoadingState and hideLoadingState change it; no dialog is shown.
         */
        private set

    fun showLoadingState() {
        isLoadingState = true
    }

    fun hideLoadingState() {
        isLoadingState = false
    }

    /** Shows or hides the blocking progress indicator. */
    fun showLoader(show: Boolean) = showProgress(show)

    /** The user whose profile this tab shows (a profile tab's argument). */
    fun getMetaData(): MetaData? = arguments?.getParcelable(metaDataKey())

    /** The profile tab this fragment shows, as the server listed it. */
    fun getTab(): Tab? = arguments?.getString(tabKey())?.let { Gson().fromJson(it, Tab::class.java) }

    /** A profile tab's user and tab ([getMetaData], [getTab]) as properties. */
    val metaData: MetaData? @JvmName("metaDataArgument") get() = getMetaData()

    /**
     * The JVM getters get their own names because getTab() and getMetaData() already take the
     * default ones.
     */
    val tab: Tab? @JvmName("tabArgument") get() = getTab()

    /** The profile host shows one tab at a time: a tab's view exists only while it is shown. */
    open var isTabVisible: Boolean = true

    /** True once the tab has shown its data; a recreated view over it doesn't reload. */
    open fun hasData(): Boolean = isDataLoaded()

    fun activityComponent(): ActivityComponent = activityComponent

    /** A profile tab shown to the user (the host shows one tab at a time). */
    val isVisibleToUser: Boolean get() = isTabVisible

    fun hasLoadedData(): Boolean = hasData()

    /** The argument keys of a profile tab: [getMetaData] and [getTab] read them back. */
    // Hooks of the study-material fragment: a root attached in onCreateView gets onFragmentViewCreated
    // once its view exists and onReloadRequested when first shown (resumed and not hidden) until
    // setDataLoaded(true).
    private var attachedRoot: ViewGroup? = null

    fun getComponent(): ActivityComponent = activityComponent

    fun attachRootView(root: ViewGroup) {
        attachedRoot = root
    }

    open fun onFragmentViewCreated(view: View) = Unit

    open fun onReloadRequested() = Unit

    open fun onRetry() = Unit

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // The identity check means a root kept from an earlier, replaced view doesn't receive the
        // callback.
        attachedRoot?.takeIf { it === view }?.let { onFragmentViewCreated(it) }
    }

    override fun onResume() {
        super.onResume()
        // Fires on every resume until setDataLoaded(true), so a fragment whose load failed tries
        // again each time it comes back. A hidden fragment waits for onHiddenChanged.
        if (attachedRoot != null && !isHidden && !isDataLoaded()) onReloadRequested()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // For fragments switched by show and hide: becoming visible while already resumed brings
        // no onResume, so the load is triggered here.
        if (attachedRoot != null && !hidden && isResumed && !isDataLoaded()) onReloadRequested()
    }

    /**
     * The vararg form of requestPermission. The answer goes to onPermissionResult(requestCode,
     * isGranted), never to a use case.
     */
    fun requestPermissions(requestCode: Int, vararg permissions: String) = requestPermission(requestCode, arrayOf(*permissions))

    fun showMessage(message: String?) = showToast(message)

    fun onError(message: String?) = showError(message)

    /**
     * tabArguments and the readers getMetaData and getTab share these key functions, so writer and
     * reader use the same keys.
     */
    companion object argumentKeys {
        @JvmStatic
        fun metaDataKey(): String = "param_meta_data"

        @JvmStatic
        fun tabKey(): String = "param_tab"

        /** A profile tab's arguments: the user and the tab as JSON. */
        @JvmStatic
        fun tabArguments(metaData: MetaData?, tab: Tab?): Bundle = Bundle().apply {
            putParcelable(metaDataKey(), metaData)
            // The tab travels as a JSON string that getTab parses with a new Gson. A null tab is
            // written as JSON null and reads back as null.
            putString(tabKey(), Gson().toJson(tab))
        }
    }

    // Panels of a host screen

    /** A host that keeps track of the panels it shows. */
    interface ParentCallback {
        fun register(fragment: Fragment)
    }

    /** The host activity when it keeps track of its panels. */
    open fun parentCallback(): ParentCallback? = activity as? ParentCallback

    /** Runs with the fragment's view, for fragments that set up their views in one place. */
    open fun onViewReady(mView: View) = Unit

    /** Binds the fragment's views and sets them up through the [setupViews] hook; onViewCreated(View) follows once the framework has created the view. */
    open fun bindViews(view: ViewGroup) = setupViews(view)

    // The set-up hook, messages, keyboard and permission requests by use case
    /** Sets up the fragment once its view exists (called from onViewCreated). */
    open fun setUp(view: View) = Unit

    val isFragmentVisible: Boolean get() = isTabVisible

    /**
     * Throws when the host isn't a BaseActivity or the fragment is detached.
     */
    open fun getBaseActivity(): BaseActivity = requireActivity() as BaseActivity

    open fun showToast(@StringRes message: Int) = showToastRes(message)

    open fun hideKeyboard() {
        // Prefers the activity's focused view, then the fragment's own view. With neither there is
        // no window token to use, and nothing happens.
        val focused = activity?.currentFocus ?: view ?: return
        (requireContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager)
            .hideSoftInputFromWindow(focused.windowToken, 0)
    }

    /**
     * Holds one use case at a time. A second request before the answer replaces it, and the first
     * then gets no callback.
     */
    private var pendingUseCase: PermissionUseCase? = null

    /** Asks for the use case's permissions (those not yet granted); the answer comes to onPermissionResult(useCase). */
    open fun requestPermissionUseCase(useCase: PermissionUseCase) {
        // A use case without a code and permissions is ignored and gets no callback.
        val (code, permissions) = useCase.codeAndPermissions() ?: return
        // Only permissions still missing are asked for. When all are already granted, the callback
        // comes at once, without a system dialog.
        val missing = permissions.filterNot { hasPermission(it) }
        if (missing.isEmpty()) {
            useCase.setGranted(true)
            onPermissionResult(useCase)
        } else {
            // Stored before asking, so onRequestPermissionsResult can match it by request code.
            pendingUseCase = useCase
            @Suppress("DEPRECATION")
            requestPermissions(missing.toTypedArray(), code)
        }
    }
}

