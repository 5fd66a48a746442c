/*
 * Builds and keeps up to date a side navigation drawer that subclass activities share: it shows
 * the signed-in user's name, picture and bio, role-specific rows and a list of deeplink options,
 * and it drives the app-update and install-permission prompts. A subclass attaches the binding,
 * supplies a DrawerViewModel and calls initViews. initViews stores the views, works out the user
 * role, draws the UI and registers LiveData observers. Org-details responses then trigger the
 * update check, which can lead through bottom sheets, a storage-permission request and system
 * settings screens back to an APK download. onResume reruns the role lookup and redraw so the
 * drawer reflects changes made elsewhere.
 */
package app.drawer

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.base.StudentBaseModel
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import co.classplus.app.data.model.drawer.DrawerOptionsModel
import co.classplus.app.data.model.login_signup_otp.GuestLoginDetails
import co.classplus.app.data.model.login_signup_otp.OrganizationDetails
import co.classplus.app.data.model.login_signup_otp.ParentLoginDetails
import co.classplus.app.data.model.login_signup_otp.StudentLoginDetails
import co.classplus.app.data.model.login_signup_otp.TutorLoginDetails
import co.classplus.app.ui.base.BaseActivity
import co.classplus.app.ui.common.loginV2.LoginLandingActivity
import co.classplus.app.ui.common.offline.manager.OfflineManager
import co.classplus.app.ui.common.offline.player.ExoPlayerActivity
import co.classplus.app.ui.parent.linkstudent.SearchStudentActivity
import co.classplus.app.ui.tutor.feemanagement.PaymentsActivity
import co.classplus.app.ui.tutor.smsrecharge.SmsRechargeActivity
import co.classplus.app.utils.RevolveTextView
import co.rios.vmkev.R

import app.common.ApiException
import app.common.BaseHomeActivity
import app.common.ResourceStatus

import app.constants.Constants
import app.constants.CountFormatter
import app.constants.DateUtils2
import app.constants.DeeplinkHandler
import app.constants.ErrorLogger
import app.constants.ImageLoader
import app.constants.PermissionUseCase

import app.update.AppUpdateManager

import app.analytics.AnalyticsTracker

import app.config.AppInfo

import app.store.SharedDataStore

import kotlinx.coroutines.launch

import app.updatesheet.UpdateBottomSheet
import app.updatesheet.UpdateCallbacks

import app.databinding.ActivityDrawerBinding

import app.viewmodel.DrawerViewModel

import app.extensions.isYes
import app.extensions.isYesString
import app.extensions.isNo
import app.extensions.isFalseOrNull
import app.extensions.isNotEmpty
import app.extensions.toVisibleOrGone

abstract class DrawerBaseActivity : BaseActivity(), UpdateCallbacks {

    companion object {
        // Enable vector drawable compatibility
        init {
            // Runs once per process, when the class is first initialized, so vector resources are
            // enabled before any subclass inflates its layout.
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }

    // View Binding
    lateinit var binding: ActivityDrawerBinding

    // View References
    private var drawerLayout: DrawerLayout? = null
    /**
     * Both references must be set before setupDrawerToggle, which passes them to
     * ActionBarDrawerToggle.
     */
    private var toolbar: Toolbar? = null
    private var rootView: View? = null

    // Adapters
    private var drawerAdapter: DrawerAdapter? = null

    // User State
    protected var userType: Constants.UserRole? = null
    /**
     * Only the field matching the resolved role is filled; the others keep whatever an earlier
     * resolveUserType call stored.
     */
    private var tutorDetails: TutorLoginDetails? = null
    private var studentDetails: StudentLoginDetails? = null
    private var parentDetails: ParentLoginDetails? = null
    private var guestDetails: GuestLoginDetails? = null

    // Install permission popup
    private var unknownSourcePopup: UpdateBottomSheet? = null

    // Offline Manager
    private var offlineManager: OfflineManager? = null

    /**
     * Abstract method for activities to provide their ViewModel
     */
    abstract fun getViewModel(): DrawerViewModel

    /**
     * Initializes all views and components for the drawer
     */
    open fun initViews(layout: DrawerLayout?, toolbar: Toolbar?) {
        // The setters run first because setupDrawerToggle reads drawerLayout and toolbar. binding
        // must already be set through attachBinding, or the lateinit access throws.
        layout?.let { setDrawerLayout(it) }
        setToolbar(toolbar)
        setRootView(binding.root)

        // The role must be resolved before updateUiForUserType, which branches on userType and
        // reads the matching details field.
        resolveUserType()
        setupDrawerToggle()

        updateUiForUserType()
        setupDrawerOptions()

        setupClickListeners()
        observeViewModel()

        initCollector()

        // Config and settings are fetched only when the shared data is not loaded yet and the
        // matching flow still holds null, so a second drawer activity does not request them again.
        if (!ClassplusApplication.isSharedDataLoaded) {
            if (SharedDataStore.configFlow.value == null) {
                getViewModel().fetchConfig()
            }
            if (SharedDataStore.settingsFlow.value == null) {
                getViewModel().fetchSettings()
            }
        }

        // Tutor info is requested only when the user is a tutor and the view model reports it is
        // due.
        if (getViewModel().isTutor() && getViewModel().shouldFetchTutorInfo()) {
            getViewModel().fetchTutorInfo()
        }

        // The offline manager is read by the student offline sync in the getAllUserData observer.
        offlineManager = (application as ClassplusApplication).getOfflineManager()
    }

    /**
     * Must be called before initViews or any other method that touches binding, since the property
     * is lateinit.
     */
    fun attachBinding(binding: ActivityDrawerBinding) {
        this.binding = binding
    }

    /**
     * Sets up the drawer adapter with navigation options
     */
    fun setupDrawerOptions() {
        // Fixed size lets RecyclerView skip remeasuring itself when item content changes.
        binding.rvDrawerOptions.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@DrawerBaseActivity)
        }

        // A new adapter is built on every call, and refreshUi calls this on each resume, so the
        // options and click listener are rebuilt with the current org details.
        drawerAdapter = DrawerAdapter(this, getViewModel().getOrgDetails())
        drawerAdapter?.setOnItemClickListener(object : DrawerAdapter.ItemClickListener {
            override fun onItemClick(item: DrawerOptionsModel?) {
                // Only an item with a deeplink is tracked and opened. The drawer closes in every
                // case, including a null item.
                item?.deeplinkModel?.let {
                    trackEvent("sidepanel_particular_tab_click", item.displayName)
                    DeeplinkHandler.openDeeplink(this@DrawerBaseActivity, it, getViewModel().getUserType())
                }
                drawerLayout?.closeDrawers()
            }
        })

        binding.rvDrawerOptions.adapter = drawerAdapter

        // Load app icon
        ImageLoader.loadImage(
            binding.ivAppIcon,
            getViewModel().getOrgDetails()?.appIconUrl,
            ContextCompat.getDrawable(this, R.mipmap.ic_launcher)
        )
    }

    /**
     * Updates the user watermark shown by RevolveTextView and the player
     */
    fun updateUserInfo() {
        // The watermark is on only when the flag equals exactly 1; any other value turns it off
        // for both the text view and the player.
        if (getViewModel().getWatermarkEnabled() == 1) {
            val currentUser = getViewModel().currentUser
            // Long names are cut to their first 9 characters: a 15-character name becomes 9
            // characters, while a 10-character name is kept whole.
            val name = if (currentUser.name.length > 10) {
                currentUser.name.substring(0, 9)
            } else {
                currentUser.name
            }
            // The contact part is the mobile number when it is non-empty, otherwise the email,
            // joined with a colon; for example "Name:9876543210".
            val userInfo = "$name${
                if (getViewModel().currentUser.mobile.length > 0) ":${getViewModel().currentUser.mobile}"
                else ":${getViewModel().currentUser.email}"
            }"

            RevolveTextView.setDisplayText(userInfo)
            RevolveTextView.setRevolveEnabled(true)
            ExoPlayerActivity.setRevolveEnabled(true)
        } else {
            RevolveTextView.setRevolveEnabled(false)
            ExoPlayerActivity.setRevolveEnabled(false)
        }
    }

    /**
     * Resolves user type and loads corresponding details
     */
    fun resolveUserType() {
        // The raw role value is compared with each enum's value. An unmatched value leaves
        // userType and the details fields as they were.
        val userRole = getViewModel().getUserType()

        when (userRole) {
            Constants.UserRole.TUTOR.value -> {
                userType = Constants.UserRole.TUTOR
                tutorDetails = getViewModel().getCurrentTutorDetails()
            }
            Constants.UserRole.STUDENT.value -> {
                userType = Constants.UserRole.STUDENT
                studentDetails = getViewModel().getCurrentStudentDetails()
            }
            Constants.UserRole.PARENT.value -> {
                userType = Constants.UserRole.PARENT
                parentDetails = getViewModel().getCurrentParentDetails()
            }
            Constants.UserRole.GUEST.value -> {
                userType = Constants.UserRole.GUEST
                guestDetails = getViewModel().getCurrentGuestDetails()
            }
        }
    }

    /**
     * Sets up drawer toggle (hamburger icon)
     */
    fun setupDrawerToggle() {
        // The toggle is anonymous so that every open or close also rebuilds the options menu and
        // resyncs the hamburger icon.
        val toggle = object : ActionBarDrawerToggle(
            this@DrawerBaseActivity,
            drawerLayout,
            toolbar,
            R.string.drawer_open,
            R.string.drawer_close
        ) {
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                invalidateOptionsMenu()
                syncState()
            }

            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
                invalidateOptionsMenu()
                syncState()
            }
        }

        // syncState after registering puts the icon in step with the drawer's current open or
        // closed state.
        drawerLayout?.addDrawerListener(toggle)
        toggle.syncState()

        // Disable nested scrolling of the options list
        ViewCompat.setNestedScrollingEnabled(binding.rvDrawerOptions, false)
    }

    /**
     * Sets up click listeners for all interactive elements
     */
    fun setupClickListeners() {
        // Both share rows open the same store link; updateUiForUserType decides which one is
        // visible.
        binding.llShareApp.setOnClickListener { openAppStore() }
        binding.llShareAppGuest.setOnClickListener { openAppStore() }
        binding.llSwitchChild.setOnClickListener { showChildSelector() }
        // The premium row only closes the drawer.
        binding.llGetPremium.setOnClickListener { closeDrawer() }
        binding.tvUpdateNow.setOnClickListener {
            // Without organization details the tap does nothing. A manual tap passes isFromContent
            // as false, so handleUpdate shows the update sheet unless it downloads directly.
            val details = getViewModel().getOrganizationDetails() ?: return@setOnClickListener
            handleUpdate(details.isForceUpdateAPKEnabled)
        }
    }

    /**
     * Updates UI elements based on user type
     */
    fun updateUiForUserType() {
        // Show/hide the share option based on config
        binding.llShareApp.visibility =
            getViewModel().getOrgDetails()?.let { it.isShareOnFacebookVisible.isYes() }.toVisibleOrGone()

        // Guests always get their own share row instead of the regular one, overriding the
        // visibility set just above.
        if (userType == Constants.UserRole.GUEST) {
            binding.llShareAppGuest.visibility = View.VISIBLE
            binding.llShareApp.visibility = View.GONE
        }

        when (userType) {
            // Each branch sets the switch-child, premium and bio views itself, because the same
            // views are reused for every role.
            Constants.UserRole.TUTOR -> {
                tutorDetails?.user?.let { user ->
                    binding.tvName.text = user.name
                    ImageLoader.loadProfileImage(binding.ivProfile, user.imageUrl, user.name)
                }
                binding.llSwitchChild.visibility = View.GONE

                val user = tutorDetails?.user
                if (user?.bio.isNullOrEmpty()) {
                    binding.tvBio.visibility = View.GONE
                } else {
                    binding.tvBio.visibility = View.VISIBLE
                    binding.tvBio.text = user?.bio
                }

                // The sub-admin badge is only ever set here and is not reset when the condition is
                // false.
                if (user?.isSubAdmin.isYes()) {
                    binding.tvUserRole.background = ContextCompat.getDrawable(this, R.drawable.bg_rounded_purple)
                    binding.tvUserRole.text = getString(R.string.sub_admin)
                }

                // A null premium type does not equal "faculty", so such users fall into the
                // premium check. Only "faculty" hides both premium rows.
                if (!tutorDetails?.premiumType.equals("faculty")) {
                    // A status of 1 shows the active premium row with the expiry formatted from
                    // premiumExpiry as a Long; any other status offers the get-premium row.
                    if (tutorDetails?.premiumStatus == 1) {
                        binding.llPremium.visibility = View.VISIBLE
                        binding.tvPremiumExpiry.text =
                            tutorDetails?.premiumExpiry?.let {
                                CountFormatter.formatDate(
                                    it.toLong(),
                                    DateUtils2.DATE_FORMAT
                                )
                            }
                        binding.llGetPremium.visibility = View.GONE
                    } else {
                        binding.llPremium.visibility = View.GONE
                        binding.llGetPremium.visibility = View.VISIBLE
                    }
                } else {
                    binding.llGetPremium.visibility = View.GONE
                    binding.llPremium.visibility = View.GONE
                }
            }

            // Students never see premium rows. A null user leaves name, picture and bio as they
            // were.
            Constants.UserRole.STUDENT -> {
                val user = studentDetails?.user

                user?.let {
                    binding.tvName.text = it.name
                }

                user?.let {
                    ImageLoader.loadProfileImage(binding.ivProfile, it.imageUrl, it.name)
                }
                binding.llSwitchChild.visibility = View.GONE

                user?.let {
                    if (it.bio.isNullOrEmpty()) {
                        binding.tvBio.visibility = View.GONE
                    } else {
                        binding.tvBio.visibility = View.VISIBLE
                        binding.tvBio.text = it.bio
                    }
                }

                binding.llPremium.visibility = View.GONE
                binding.llGetPremium.visibility = View.GONE
            }

            // Parents are the only role with the child switcher visible.
            Constants.UserRole.PARENT -> {
                parentDetails?.user?.let { user ->
                    binding.tvName.text = user.name
                    ImageLoader.loadProfileImage(binding.ivProfile, user.imageUrl, user.name)
                }

                binding.llSwitchChild.visibility = View.VISIBLE
                binding.llPremium.visibility = View.GONE
                binding.llGetPremium.visibility = View.GONE

                // Show current student info
                val childList = getViewModel().getCurrentParentDetails().children
                val selectedChild = findSelectedChild(childList)
                selectedChild?.let { child ->
                    ImageLoader.loadProfileImage(binding.ivChildProfile, child.imageUrl, child.name)
                    binding.tvBio.text = getString(R.string.currently_viewing_student, child.name)
                }
            }

            Constants.UserRole.GUEST -> {
                val user = guestDetails?.user
                user?.let {
                    binding.tvName.text = it.name
                    ImageLoader.loadProfileImage(binding.ivProfile, it.imageUrl, it.name)
                }
                binding.llSwitchChild.visibility = View.GONE
                binding.llGuestSignup.visibility = View.VISIBLE
                // The listener is set again on each redraw; it replaces the previous one rather
                // than adding to it.
                binding.btnSignup.setOnClickListener {
                    // Track event
                    try {
                        AnalyticsTracker.logEvent(
                            "guest_signup_click",
                            hashMapOf<String, Any>(), this
                        )
                    } catch (e: Exception) {
                        ErrorLogger.logException(e)
                    }
                    drawerLayout?.closeDrawers()
                    // This deeplink opens the login and registration screen with the guest role.
                    val deeplink = DeeplinkModel().apply {
                        screen = "UTIL_LOGIN_REGISTRATION"
                        paramOne = "level_0"
                    }
                    DeeplinkHandler.openDeeplink(this, deeplink, Constants.UserRole.GUEST.value)
                }

                if (user?.bio.isNullOrEmpty()) {
                    binding.tvBio.visibility = View.GONE
                } else {
                    binding.tvBio.visibility = View.VISIBLE
                    binding.tvBio.text = user?.bio
                }

                // Hide tutor/student specific views
                binding.llPremium.visibility = View.GONE
                binding.llGetPremium.visibility = View.GONE
            }

            else -> {}
        }
    }

    /**
     * Observes ViewModel LiveData
     */
    private fun observeViewModel() {
        // All four observers are bound to this activity's lifecycle, so they stop delivering once
        // it is destroyed.
        getViewModel().getAllUserData().observe(this) { resource ->
            when (resource.status()) {
                ResourceStatus.LOADING -> { /* Show loader */
                    showLoading()
                }
                ResourceStatus.SUCCESS -> {
                    /* Hide loader */
                    hideLoading()
                    // After user data loads, only students trigger an offline data sync, using the
                    // manager stored in initViews.
                    if (getViewModel().isStudent()) {
                        println("Offline Sync: Drawer Base Activity")
                        getViewModel().syncOfflineData(offlineManager)
                    }
                }
                ResourceStatus.ERROR -> hideLoading()
                else -> {}
            }
        }

        // A null or false value is ignored; only true redraws the drawer.
        getViewModel().getRefreshDrawer().observe(this) { reload ->
            if (reload == true) {
                refreshUi()
            }
        }

        getViewModel().getOrgDetailsResponse().observe(this) { baseResource ->
            when (baseResource.status()) {
                ResourceStatus.SUCCESS -> {
                    // App config is loaded once per process, guarded by the application-level
                    // flag.
                    if (!ClassplusApplication.isAppConfigLoaded) {
                        getViewModel().loadAppConfig()
                    }

                    // Update WebSocket setting
                    baseResource.data()?.orgDetailsData?.organizationDetails?.isWebSocketEnabled?.let { isEnabled ->
                        getViewModel().setWebSocketEnabled(isEnabled)
                    }

                    // Update org details
                    baseResource.data()?.orgDetailsData?.organizationDetails?.let { details ->
                        getViewModel().setOrgDetails(details)
                        // Org details are stored in the view model before the update check, so
                        // later update handlers read the same values from it.
                        checkApkUpdate(details)
                    }

                    // Check survey
                    if (getViewModel().isStudent() &&
                        baseResource.data()?.orgDetailsData?.organizationDetails?.surveyEnabled.isYes() &&
                        !intent.hasExtra("OPEN_TRIAL_CLASS_REQUEST")
                    ) {
                        getViewModel().fetchActiveSurvey()
                    }

                    // Handle T&C
                    if (getViewModel().isTutor() &&
                        baseResource.data()?.orgDetailsData?.organizationDetails?.showTCAcceptedDialog.isYes()
                    ) {
                        getViewModel().checkTermsAndConditions()
                    }
                }
                else -> {}
            }
        }

        // This observer shares the loader with the user-data observer. LOADING shows it only if it
        // is not already shown, so it is not shown twice.
        getViewModel().getActiveSurvey().observe(this) { activeSurveyResource ->
            when (activeSurveyResource.status()) {
                ResourceStatus.LOADING -> { /* Show survey loader */
                    if (!isLoading()) {
                        showLoading()
                    }
                }
                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    val surveyData = activeSurveyResource.data()
                    surveyData?.let { data ->
                        data.deeplink?.let {
                            DeeplinkHandler.openDeeplink(
                                this,
                                it,
                                getViewModel().getUserType()
                            )
                        }
                    }
                }
                ResourceStatus.ERROR -> {
                    hideLoading()
                    // A message is shown only for an ApiException that carries a Retrofit error
                    // with a non-null message; other errors just hide the loader.
                    val exception = activeSurveyResource.error() as? ApiException
                    exception?.getRetroFitError()?.let { error ->
                        val errorMsg = error.getErrorMessage() ?: return@let
                        showToast(errorMsg)
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Checks for APK updates
     */
    private fun checkApkUpdate(details: OrganizationDetails) {
        // The whole check is skipped unless the is_apk string resource reads as yes.
        if (getString(R.string.is_apk).isYesString()) {
            val shouldUpdate = AppUpdateManager.isNewerVersion(
                details.latestApkVersion,
                AppInfo.getVersionName()
            ).isYes()
            val hasValidUrl = details.apkURL.isNotEmpty()

            // An update needs both a newer version and a non-empty APK URL. Otherwise the
            // install-permission popup may be offered instead, when that permission is missing and
            // the view model allows asking.
            if (shouldUpdate && hasValidUrl) {
                binding.llUpdateAvailable.visibility = View.VISIBLE
                handleUpdate(details.isForceUpdateAPKEnabled, isFromContent = true)
            } else if (!AppUpdateManager.hasInstallPermission() && getViewModel().shouldAskInstallPermission()) {
                // The popup is kept in unknownSourcePopup so onNotNowClick and onUpdateClick can
                // tell that a button press belongs to it and not to the update sheet.
                unknownSourcePopup = UpdateBottomSheet.newInstance(
                    getString(R.string.allow_to_auto_update),
                    getString(R.string.allow_app_install_from_this_source),
                    null,
                    R.raw.unknown_source,
                    this,
                    Constants.Answer.NO.value,
                    true
                )
                unknownSourcePopup?.showSheet(
                    BaseHomeActivity::class.java.simpleName,
                    this
                )
            }
        }
    }

    /**
     * Handles APK update logic
     */
    fun handleUpdate(isForceEnabled: Int, isFromContent: Boolean = false) {
        // The banner flag is true only for a non-forced update found through the org-details
        // check.
        getViewModel().setSoftUpdateCheck(isFromContent)
        getViewModel().getShowUpdateBanner().value =
            (isForceEnabled.isNo() && isFromContent)

        // A silent download needs all four: not forced, auto-update enabled, install permission
        // and storage permission.
        if (isForceEnabled.isNo() &&
            getViewModel().getDataManager()
                .isAutoApkUpdateEnabled() &&
            AppUpdateManager.hasInstallPermission() &&
            hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ) {
            // The current update sheet, possibly null, is passed to the download.
            AppUpdateManager.downloadApk(
                getViewModel().getDataManager().getLatestApkVersion(),
                getViewModel().getDataManager().getApkUrl(),
                getViewModel().updateBottomSheet,
                this,
                this
            )
        } else if ((isForceEnabled.isNo() &&
                    getViewModel().shouldShowSoftUpdate()) ||
            isForceEnabled.isYes() ||
            isFromContent.isFalseOrNull()
        ) {
            // The sheet is stored in the view model so the update callbacks can tell an update
            // prompt is active.
            getViewModel().updateBottomSheet =
                AppUpdateManager.createUpdateSheet(isForceEnabled, this, this, false)
            getViewModel().updateBottomSheet?.showSheet(
                DrawerBaseActivity::class.java.name,
                this
            )
        }
    }

    /**
     * Checks storage permission and shows unknown sources dialog
     */
    fun checkStoragePermission(details: OrganizationDetails) {
        // With storage permission already held, the flow goes straight to the unknown-sources
        // dialog. Otherwise the request result arrives in onPermissionResult, which reopens the
        // dialog.
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showUnknownSourcesDialog(details)
        } else {
            askPermission(
                PermissionUseCase.Request(
                    1028,
                    getViewModel().getPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                )
            )
        }
    }

    /**
     * Registered as a property initializer so it exists before the activity starts, which the
     * Activity Result API requires. A successful return downloads with the view model's org
     * details, not the ones passed to the dialog.
     */
    private val unknownSourcesLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                AppUpdateManager.downloadApk(
                    getViewModel().getOrgDetails()?.latestApkVersion,
                    getViewModel().getOrgDetails()?.apkURL,
                    getViewModel().updateBottomSheet,
                    this,
                    this
                )
            }
        }

    /**
     * Shows unknown sources settings dialog
     */
    fun showUnknownSourcesDialog(details: OrganizationDetails) {
        // On Android O and above the per-app unknown-sources screen is opened; older versions open
        // the general security settings.
        val builder = AlertDialog.Builder(this).setCancelable(true)
            .setMessage(getString(R.string.enable_install_unknown_sources))
            .setPositiveButton(getString(R.string.settings_caps)) { _, _ ->
                val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                } else {
                    Intent(Settings.ACTION_SECURITY_SETTINGS, Uri.parse("package:$packageName"))
                }
                intent.data = Uri.parse("package:$packageName")
                unknownSourcesLauncher.launch(intent)
            }

        val dialog = builder.create()
        dialog.setOnCancelListener { dialog.dismiss() }

        // When install permission is already granted the dialog is never shown and the APK
        // downloads at once.
        if (!AppUpdateManager.hasInstallPermission()) {
            dialog.show()
        } else {
            AppUpdateManager.downloadApk(
                details.latestApkVersion,
                details.apkURL,
                getViewModel().updateBottomSheet,
                this,
                this
            )
        }
    }

    /**
     * Used by onUpdateClick for the install-permission popup. On RESULT_OK the popup is dismissed
     * and cleared, so later callbacks do not treat it as active.
     */
    private val settingsLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            unknownSourcePopup?.let {
                it.dismiss()
                unknownSourcePopup = null
            }
        }
    }

    /**
     * Opens child selector for parents
     */
    fun showChildSelector() {
        // A null child list does nothing. Every child is marked as signed up before the list goes
        // to the selector.
        getViewModel().getCurrentParentDetails().children?.let { children ->
            children.forEach { it.setSignedUp(1) }

            val childSelector = ChildSelectorFragment()
            val bundle = Bundle().apply {
                putParcelableArrayList("param_list", children)
            }
            childSelector.arguments = bundle

            // The first listener handles a chosen child, the second the request to add one.
            childSelector.setListeners(
                { child ->
                    if (getViewModel().getSelectedStudentId() != child.studentId) {
                        // Choosing a different child stores its id and restarts through the login
                        // landing screen; choosing the current child only closes the selector.
                        getViewModel().setSelectedStudentId(child.studentId)
                        startActivity(LoginLandingActivity.createIntent(this))
                    } else {
                        childSelector.dismiss()
                    }
                },
                {
                    childSelector.dismiss()
                    openSearchStudent()
                }
            )
            childSelector.show(
                supportFragmentManager,
                ChildSelectorFragment.getFragmentTag()
            )
        }
    }

    /**
     * Opens search student activity
     */
    fun openSearchStudent() {
        startActivity(
            Intent(this, SearchStudentActivity::class.java).apply {
                putExtra("param_can_go_back", true)
            }
        )
    }

    /**
     * Opens app store
     */
    fun openAppStore() {
        // A null or empty org app URL falls back to the Play Store listing for this package.
        val url = getViewModel().getOrganizationDetails()?.appUrl
        if (url.isNullOrEmpty()) {
            ErrorLogger.openUrl(this, "https://play.google.com/store/apps/details?id=" + applicationContext.packageName)
        } else {
            ErrorLogger.openUrl(this, url)
        }
    }

    /**
     * Closes the drawer
     */
    fun closeDrawer() {
        drawerLayout?.closeDrawers()
    }

    /**
     * Handles permission results
     */
    override fun onPermissionResult(permissionUseCase: PermissionUseCase) {
        // Only permission requests are handled here, and the superclass is always told afterwards.
        // On a grant, the dialog uses the view model's org details and is skipped when they are
        // null.
        if (permissionUseCase is PermissionUseCase.Request) {
            if (permissionUseCase.isGranted()) {
                getViewModel().getOrgDetails()?.let { showUnknownSourcesDialog(it) }
            } else {
                showToast(getString(R.string.storage_permission_required))
            }
        }
        super.onPermissionResult(permissionUseCase)
    }

    /**
     * Opens payments activity
     */
    fun openPayments() {
        // Parents reach payments only with a linked student; tutors go straight there; other roles
        // get nothing.
        if (getViewModel().isParent()) {
            if (getViewModel().isStudentLinked()) {
                startActivity(Intent(this, PaymentsActivity::class.java))
            } else {
                showToast(getString(R.string.please_link_student_first))
            }
        } else if (getViewModel().isTutor()) {
            startActivity(Intent(this, PaymentsActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // The drawer is redrawn on every resume so role, profile and watermark changes made on
        // other screens show up.
        refreshUi()
    }

    /**
     * Opens SMS recharge activity
     */
    fun openSmsRecharge() {
        if (getViewModel().isTutor()) {
            startActivity(Intent(this, SmsRechargeActivity::class.java))
        }
    }

    /**
     * Tracks events with analytics
     */
    private fun trackEvent(eventName: String?, tabName: String?) {
        // The tutor id is added only for tutors and the tab name only when present. Any failure is
        // logged and never reaches the click handler.
        try {
            val data = HashMap<String, Any>()
            if (getViewModel().isTutor()) {
                data["tutor_id"] = getViewModel().currentUser.id
            }
            tabName?.let { data["tab_name"] = it }
            AnalyticsTracker.logEvent(eventName, data, this)
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    /**
     * Refreshes entire UI
     */
    fun refreshUi() {
        // The role must be resolved before the UI is redrawn, since updateUiForUserType reads the
        // fields it fills.
        resolveUserType()
        updateUiForUserType()
        setupDrawerOptions()
        updateUserInfo()
    }

    // ======= Helper Methods =======

    fun findSelectedChild(childList: ArrayList<StudentBaseModel>): StudentBaseModel? {
        // An id of -1 means no child is selected, so null is returned without searching.
        if (getViewModel().getSelectedStudentId() == -1) return null

        // Returns the first child whose studentId matches, or null when the list has none.
        for (child in childList) {
            if (child.studentId == getViewModel().getSelectedStudentId()) {
                return child
            }
        }
        return null
    }

    fun updateUserName() {
        // Guests and unresolved roles map to null, so the picture is left unchanged for them.
        val user = when (userType) {
            Constants.UserRole.TUTOR -> tutorDetails?.user
            Constants.UserRole.STUDENT -> studentDetails?.user
            Constants.UserRole.PARENT -> parentDetails?.user
            else -> null
        }

        user?.let {
            // With no stored profile URL, an empty URL is passed along with the user's name.
            if (getViewModel().getProfileImageUrl().isNotEmpty()) {
                ImageLoader.loadProfileImage(binding.ivProfile, getViewModel().getProfileImageUrl(), it.name)
            } else {
                ImageLoader.loadProfileImage(binding.ivProfile, "", it.name)
            }
        }
    }

    /**
     * Called when user ignores update
     */
    override fun onNotNowClick() {
        // The install-permission popup takes precedence over the update sheet when both are set.
        if (unknownSourcePopup != null) {
            getViewModel().onUnknownSourcePopupDismissed()
            unknownSourcePopup = null
        } else if (getViewModel().updateBottomSheet != null) {
            // For a soft prompt, declining turns the prompt off and records the current time in
            // the data manager.
            if (getViewModel().isSoftUpdateCheck()) {
                getViewModel().getDataManager().setShowUpdatePrompt(false)
                getViewModel().getDataManager().setUpdatePromptTime(System.currentTimeMillis())
            }
            getViewModel().updateBottomSheet = null
        }
    }

    /**
     * Called when app is going to settings/APK downloading
     */
    override fun onUpdateClick() {
        // The settings path applies only while the popup is showing and permission is still
        // missing. Otherwise, with an update sheet active, the storage-permission path leads to
        // the download.
        if (unknownSourcePopup != null && !AppUpdateManager.hasInstallPermission()) {
            val intent =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                } else {
                    Intent(
                        Settings.ACTION_SECURITY_SETTINGS,
                        Uri.parse("package:$packageName")
                    )
                }
            intent.data = Uri.parse("package:$packageName")
            settingsLauncher.launch(intent)
        } else if (getViewModel().updateBottomSheet != null) {
            getViewModel().getOrganizationDetails()?.let { checkStoragePermission(it) }
        }
    }

    fun initCollector() {
        lifecycleScope.launch {
            SharedDataStore.configFlow.collect {
            }
        }

        lifecycleScope.launch {
            SharedDataStore.settingsFlow.collect {
            }
        }

        lifecycleScope.launch {
            SharedDataStore.featuresFlow.collect {
            }
        }

        lifecycleScope.launch {
            SharedDataStore.notificationsFlow.collect {
            }
        }
    }

    // ======= Setters =======

    fun setDrawerLayout(layout: DrawerLayout?) {
        // Must run before setupDrawerToggle; a null layout means no toggle listener is attached
        // and the drawer cannot be closed from here.
        this.drawerLayout = layout
    }

    fun setRootView(view: View?) {
        this.rootView = view
    }

    fun setToolbar(toolbar: Toolbar?) {
        this.toolbar = toolbar
    }
}
