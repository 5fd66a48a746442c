/*
 * Holds the data that drawer screens share and starts the network calls behind it. Every request
 * goes through the load extension, which runs it on the IO scheduler, delivers the result on the
 * UI scheduler and keeps the subscription in one CompositeDisposable that onCleared clears.
 * Results land in one of three places: LiveData fields that screens observe, SharedDataStore flows
 * paired with ClassplusApplication flags, or the DataManager's stored user and organisation
 * details. User data and organisation details start loading in init. Config, settings, features,
 * tutor info, the survey and the terms status load only when a screen asks for them.
 */
package app.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.common.ApiException
import app.constants.Constants
import app.constants.ErrorLogger
import app.store.SharedDataStore
import app.updatesheet.UpdateBottomSheet
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.base.UserBaseModel
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import co.classplus.app.data.model.login_signup_otp.GuestLoginDetails
import co.classplus.app.data.model.login_signup_otp.OrgDetailsResponse
import co.classplus.app.data.model.login_signup_otp.OrganizationDetails
import co.classplus.app.data.model.login_signup_otp.ParentLoginDetails
import co.classplus.app.data.model.login_signup_otp.StudentLoginDetails
import co.classplus.app.data.model.login_signup_otp.TutorLoginDetails
import co.classplus.app.data.model.login_signup_otp.UserLoginDetails
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.Resource
import co.classplus.app.ui.common.offline.manager.OfflineManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import yi.SchedulerProvider

/** A student's unanswered survey, opened through its deeplink. */
class ActiveSurvey {
    /**
     * Null until the survey answer carries one; Gson fills it from the "deeplink" key of the
     * answer's "data" object.
     */
    var deeplink: DeeplinkModel? = null
}

/**
 * The data of the screens with the navigation drawer: the signed-in user, the organisation, the
 * shared config and settings, and the state of the app's self-update. The user's data and the
 * organisation's details load when it is created.
 */
class DrawerViewModel(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider,
) : ViewModel() {

    /**
     * Owns every subscription started by load, so clearing it in onCleared stops callbacks that
     * would write to LiveData after the ViewModel is gone.
     */
    private val disposables = CompositeDisposable()
    private val allUserData = MutableLiveData<Resource<UserLoginDetails>>()
    /**
     * Set to true whenever stored user or organisation details change, telling observers to redraw
     * the drawer.
     */
    private val refreshDrawer = MutableLiveData<Boolean>()
    private val orgDetailsResponse = MutableLiveData<Resource<OrgDetailsResponse>>()
    private val activeSurvey = MutableLiveData<Resource<ActiveSurvey>>()
    private val showUpdateBanner = MutableLiveData<Boolean>()
    private var softUpdateCheck = false

    /** The update sheet on screen, if any. */
    var updateBottomSheet: UpdateBottomSheet? = null

    /**
     * Both requests start on creation; LiveData keeps the last value, so screens that observe
     * later still get the result.
     */
    init {
        loadAllUserData()
        loadOrgDetails()
    }

    fun getDataManager(): DataManager = dataManager

    /**
     * Subscribes on the IO scheduler and observes on the UI scheduler, so callbacks may set
     * LiveData values directly; failures go to ErrorLogger unless the caller passes its own
     * handler.
     */
    private fun <T> Single<T>.load(onSuccess: (T) -> Unit, onError: (Throwable) -> Unit = ErrorLogger::logException) {
        disposables.add(subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe(onSuccess, onError))
    }

    private fun token() = dataManager.getAccessToken()

    /**
     * Null when the answer has no "data" key; fetchConfig, fetchSettings and loadAppConfig then
     * store null, while fetchTutorInfo stops.
     */
    private fun JsonObject.data(): JsonObject? = getAsJsonObject("data")

    fun fetchConfig() = dataManager.getConfig(token()).load({
        SharedDataStore.configFlow.value = it.data()
        markSharedDataLoaded()
    })

    fun fetchSettings() = dataManager.getSettings(token()).load({
        SharedDataStore.settingsFlow.value = it.data()
        markSharedDataLoaded()
    })

    /**
     * The flag turns true only once both flows hold a value, whichever answer comes last: config
     * first gives false, and settings after it gives true.
     */
    private fun markSharedDataLoaded() {
        ClassplusApplication.isSharedDataLoaded =
            SharedDataStore.configFlow.value != null && SharedDataStore.settingsFlow.value != null
    }

    fun loadAppConfig() = dataManager.getAppFeatures(token()).load({
        SharedDataStore.featuresFlow.value = it.data()
        ClassplusApplication.isAppConfigLoaded = true
    })

    fun getUserType(): Int = dataManager.getUserType()

    fun isTutor() = getUserType() == Constants.UserRole.TUTOR.value

    fun isStudent() = getUserType() == Constants.UserRole.STUDENT.value

    fun isParent() = getUserType() == Constants.UserRole.PARENT.value

    /** A tutor's plan is fetched while it is unknown. */
    fun shouldFetchTutorInfo() = getCurrentTutorDetails()?.premiumStatus == null

    /**
     * Only a tutor's stored details get the plan; for other users, or without a "data" object,
     * nothing is saved or redrawn.
     */
    fun fetchTutorInfo() = dataManager.getTutorInfo(token()).load({ json ->
        val info = json.data() ?: return@load
        getCurrentTutorDetails()?.let { details ->
            details.premiumType = info.get("premiumType")?.takeUnless { it.isJsonNull }?.asString
            details.premiumStatus = info.get("premiumStatus")?.takeUnless { it.isJsonNull }?.asInt
            details.premiumExpiry = info.get("premiumExpiry")?.takeUnless { it.isJsonNull }?.asString
            dataManager.saveUserDetails(details)
            refreshDrawer.value = true
        }
    })

    fun getOrgDetails(): OrganizationDetails? = dataManager.getOrgDetails()

    fun getOrganizationDetails(): OrganizationDetails? = getOrgDetails()

    /** Keeps the organisation's details and redraws the drawer with them. */
    fun setOrgDetails(details: OrganizationDetails) {
        dataManager.saveOrgDetails(details)
        refreshDrawer.value = true
    }

    /**
     * Falls back to NO when no organisation details are stored or the flag is null.
     */
    fun getWatermarkEnabled(): Int = getOrgDetails()?.isWatermarkEnabled ?: Constants.Answer.NO.value

    val currentUser: UserBaseModel
        get() = dataManager.getUserDetails()?.user ?: UserBaseModel()

    fun getCurrentTutorDetails() = dataManager.getUserDetails() as? TutorLoginDetails

    fun getCurrentStudentDetails() = dataManager.getUserDetails() as? StudentLoginDetails

    /**
     * Unlike the other getters, a non-parent gets a new ParentLoginDetails rather than null, so
     * isStudentLinked can read its children directly.
     */
    fun getCurrentParentDetails() = dataManager.getUserDetails() as? ParentLoginDetails ?: ParentLoginDetails()

    fun getCurrentGuestDetails() = dataManager.getUserDetails() as? GuestLoginDetails

    fun getAllUserData(): LiveData<Resource<UserLoginDetails>> = allUserData

    private fun loadAllUserData() {
        // Observers see loading before the request finishes, then exactly one success or error
        // state.
        allUserData.value = Resource.loadingState()
        dataManager.getUserData(token()).load({ json ->
            val details = UserLoginDetails.parseUserDetailsV2(json)
            if (details == null) {
                allUserData.value = Resource.errorState(null)
            } else {
                // The stored access token is copied into the parsed details before saving, so the
                // saved record keeps it.
                details.token = token()
                dataManager.saveUserDetails(details)
                allUserData.value = Resource.successState(details)
                refreshDrawer.value = true
            }
        }, { allUserData.value = Resource.errorState(it) })
    }

    /** Tells the server which content items the offline manager keeps on this device. */
    fun syncOfflineData(offlineManager: OfflineManager?) {
        // No manager or no offline content means no request at all.
        val items = offlineManager?.getContent().orEmpty()
        if (items.isEmpty()) return
        val body = JsonObject().apply {
            add("items", com.google.gson.JsonArray().apply {
                items.forEach { item -> add(JsonObject().apply { addProperty("contentId", item.getId()) }) }
            })
        }
        // The answer is ignored; a failure is only logged.
        dataManager.syncOfflineContent(token(), body).load({})
    }

    fun getRefreshDrawer(): LiveData<Boolean> = refreshDrawer

    fun getOrgDetailsResponse(): LiveData<Resource<OrgDetailsResponse>> = orgDetailsResponse

    private fun loadOrgDetails() = dataManager.getOrgDetails(token(), dataManager.getOrganizationId()).load(
        { orgDetailsResponse.value = Resource.successState(it) },
        { orgDetailsResponse.value = Resource.errorState(it) })

    fun setWebSocketEnabled(enabled: Int) = dataManager.setWebSocketEnabled(enabled)

    fun fetchActiveSurvey() {
        activeSurvey.value = Resource.loadingState()
        // A failure that isn't a RetrofitException reaches ApiException as null.
        dataManager.getActiveSurvey(token()).load(
            { activeSurvey.value = Resource.successState(Gson().fromJson(it.data(), ActiveSurvey::class.java)) },
            { activeSurvey.value = Resource.errorState(ApiException(it as? RetrofitException)) })
    }

    fun getActiveSurvey(): LiveData<Resource<ActiveSurvey>> = activeSurvey

    /** Keeps whether the tutor has accepted the terms. */
    fun checkTermsAndConditions() = dataManager.getTermsStatus(token()).load({
        // Stores nothing when the answer lacks "data" or "accepted", leaving the previous value in
        // place.
        it.data()?.get("accepted")?.asInt?.let { accepted -> dataManager.setTermsAccepted(accepted) }
    })

    /** The install-permission popup is offered until it is dismissed once. */
    fun shouldAskInstallPermission() = !dataManager.isInstallPermissionAsked()

    fun onUnknownSourcePopupDismissed() = dataManager.setInstallPermissionAsked(true)

    fun setSoftUpdateCheck(softUpdateCheck: Boolean) {
        this.softUpdateCheck = softUpdateCheck
    }

    fun isSoftUpdateCheck() = softUpdateCheck

    fun getShowUpdateBanner(): MutableLiveData<Boolean> = showUpdateBanner

    /** A soft update is offered again a day after "Not now". */
    fun shouldShowSoftUpdate() =
        dataManager.isShowUpdatePrompt() || System.currentTimeMillis() - dataManager.getUpdatePromptTime() > DAY_MS

    fun getPermissions(permission: String): Array<String> = arrayOf(permission)

    fun getSelectedStudentId(): Int = dataManager.getSelectedStudentId()

    fun setSelectedStudentId(studentId: Int) = dataManager.setSelectedStudentId(studentId)

    /**
     * Reads the children of the parent details, or of the empty fallback for other users.
     */
    fun isStudentLinked() = getCurrentParentDetails().children.isNotEmpty()

    fun getProfileImageUrl(): String? = currentUser.imageUrl

    override fun onCleared() {
        disposables.clear()
    }

    private companion object {
        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 ms; shouldShowSoftUpdate compares the time since the
         * last prompt against it.
         */
        const val DAY_MS = 24 * 60 * 60 * 1000L
    }
}
