/*
 * Presenter for an enquiry screen. Each action shows loading, runs a DataManager call on the io
 * scheduler and delivers the result on the ui scheduler. On success it updates the view or chains
 * a reload; on failure it packs the call's arguments into a Bundle tagged with an API name for
 * handleError. retryFailedCall reads those same names and keys back to replay the call. A
 * caretaker tutor id of -1 is sent as null, every subscription is added to compositeDisposable,
 * and the class also builds the JSON request bodies and formats dates for the view.
 */
package enquiry.presenter

import android.os.Bundle
import app.constants.AccessModes
import app.constants.Constants
import app.constants.DateUtils2
import io.reactivex.disposables.CompositeDisposable
import co.classplus.app.data.model.base.BatchBaseModel
import co.classplus.app.data.model.enquiry.EnquiryActivity
import co.classplus.app.data.model.enquiry.EnquiryStatus
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter
import co.rios.vmkev.R
import data.DataManager
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import yi.SchedulerProvider
import java.util.ArrayList
import java.util.Calendar
import javax.inject.Inject

/**
 * Generic over the view type so the screen can bind its own EnquiryView subtype; the three
 * dependencies are passed to BasePresenter, which exposes dataManager, schedulerProvider,
 * compositeDisposable, view and isViewAttached.
 */
class EnquiryPresenter<V : EnquiryView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), EnquiryPresenterContract<V> {

    /**
     * Removes an enquiry and closes the screen on success. The -1 to null mapping means "send no
     * tutor id", so a caretaker value of -1 leaves the request unscoped.
     */
    override fun deleteEnquiry(enquiryId: Int, caretakerTutorId: Int) {
        view.showLoading()
        compositeDisposable.add(dataManager
            .deleteEnquiry(dataManager.getOrganizationId(), enquiryId, if (caretakerTutorId == -1) null else caretakerTutorId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                // The response can arrive after the screen has detached, so both callbacks check
                // isViewAttached before touching the view; in that case even hideLoading is
                // skipped.
                if (!isViewAttached) return@subscribe
                view.hideLoading()
                view.showMessage(R.string.enquiry_deletion_msg)
                view.closeScreen()
            }, { throwable ->
                if (!isViewAttached) return@subscribe
                view.hideLoading()
                // The bundle keys and the "Delete_Enquiry_API" tag must match the retryFailedCall
                // branch exactly, or a retry reads 0 from getInt instead of the real ids.
                val bundle = Bundle()
                bundle.putInt("param_enquiry_id", enquiryId)
                // The raw caretakerTutorId, -1 included, is stored, so a retried call maps it to
                // null again just as the first attempt did.
                bundle.putInt("ENQUIRY_CARETAKER_TUTOR_ID",caretakerTutorId)
                handleError(
                    throwable as RetrofitException?,
                    bundle,
                    "Delete_Enquiry_API"
                )
            })
        )
    }

    /**
     * Sends a body whose only property is status; on success the view receives the same status
     * object the caller passed, not a value read from the response.
     */
    override fun updateEnquiryStatus(enquiryId: Int, status: EnquiryStatus?, caretakerTutorId: Int) {
        view.showLoading()
        compositeDisposable.add(dataManager
            .updateEnquiryStatus(dataManager.getOrganizationId(), enquiryId, buildEnquiryStatusBody(status),if (caretakerTutorId == -1) null else caretakerTutorId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached) return@subscribe
                view.hideLoading()
                view.onStatusUpdated(status)
            }, { throwable ->
                if (!isViewAttached) return@subscribe
                view.hideLoading()
                val bundle = Bundle()
                bundle.putInt("param_enquiry_id", enquiryId)
                // The status is stored as a Parcelable so the retry can rebuild the identical
                // request.
                bundle.putParcelable("param_enquiry_status", status)
                bundle.putInt("ENQUIRY_CARETAKER_TUTOR_ID",caretakerTutorId)
                handleError(throwable as RetrofitException?, bundle, "Update_Enquiry_Status_API")
            })
        )
    }

    /**
     * Posts a new activity built by buildActivityBody, then reloads the whole activity list rather
     * than inserting the new item locally.
     */
    override fun addActivity(enquiryId: Int, activity: EnquiryActivity?, caretakerTutorId: Int) {
        view.showLoading()
        compositeDisposable.add(dataManager
            .addEnquiryActivity(dataManager.getOrganizationId(), enquiryId, buildActivityBody(activity),if (caretakerTutorId == -1) null else caretakerTutorId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached) return@subscribe
                view.hideLoading()
                // This starts a second loading cycle: hideLoading has just run and
                // getEnquiryActivities shows loading again until the list arrives.
                getEnquiryActivities(enquiryId,caretakerTutorId)
            }, { throwable ->
                if (!isViewAttached) return@subscribe
                view.hideLoading()
                val bundle = Bundle()
                bundle.putInt("param_enquiry_id", enquiryId)
                bundle.putParcelable("param_enquiry_activity", activity)
                bundle.putInt("ENQUIRY_CARETAKER_TUTOR_ID",caretakerTutorId)
                handleError(throwable as RetrofitException?, bundle, "Add_Activity_API")
            })
        )
    }

    /**
     * Fetches the activities of one enquiry and passes the response to showActivities unchanged;
     * addActivity and updateActivity also call this after they succeed.
     */
    override fun getEnquiryActivities(enquiryId: Int, caretakerTutorId: Int) {
        view.showLoading()
        compositeDisposable.add(dataManager
            .getEnquiryActivities(dataManager.getOrganizationId(), enquiryId, if (caretakerTutorId == -1) null else caretakerTutorId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached) return@subscribe
                view.hideLoading()
                view.showActivities(it)
            }, { throwable ->
                if (!isViewAttached) return@subscribe
                view.hideLoading()
                val bundle = Bundle()
                bundle.putInt("param_enquiry_id", enquiryId)
                bundle.putInt("ENQUIRY_CARETAKER_TUTOR_ID",caretakerTutorId)
                handleError(throwable as RetrofitException?, bundle, "Get_Enquiry_Activities_API")
            })
        )
    }

    /**
     * Changes one activity's status through buildActivityStatusBody, then reloads the activity
     * list so the view reflects the server state.
     */
    override fun updateActivity(enquiryId: Int, activityId: Int, status: String?, caretakerTutorId: Int) {
        view.showLoading()
        compositeDisposable.add(dataManager
            .updateEnquiryActivity(dataManager.getOrganizationId(), enquiryId, activityId, buildActivityStatusBody(status),if (caretakerTutorId == -1) null else caretakerTutorId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached) return@subscribe
                view.hideLoading()
                getEnquiryActivities(enquiryId,caretakerTutorId)
            }, { throwable ->
                if (!isViewAttached) return@subscribe
                view.hideLoading()
                val bundle = Bundle()
                bundle.putInt("param_enquiry_id", enquiryId)
                bundle.putInt("param_activity_id", activityId)
                bundle.putString("param_activity_status", status)
                bundle.putInt("ENQUIRY_CARETAKER_TUTOR_ID",caretakerTutorId)
                handleError(throwable as RetrofitException?, bundle, "Update_Activity_API")
            })
        )
    }

    /**
     * Example: a tutor with user id 42 who selected tutor 42 gets tutorId -1, so no tutor filter
     * is sent. For a non-tutor, resolveTutorId is -1, so only a selected id of -1 collapses to
     * null.
     */
    override fun loadBatches(): Unit? {
        var tutorId = getSelectedTutorId()
        if(tutorId==resolveTutorId()){
            tutorId =-1
        }
        // Batches are requested with the manage-students permission and offline access-mode values
        // from Constants and AccessModes.
        view.showLoading()
        compositeDisposable.add(dataManager
            .getBatches(dataManager.getOrganizationId(), Constants.Permission.CAN_MANAGE_STUDENTS.value, AccessModes.Mode.OFFLINE.value, if(tutorId==-1) null else tutorId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached) return@subscribe
                view.hideLoading()
                view.showBatches(it.data)
            }, { throwable ->
                if (!isViewAttached) return@subscribe
                view.hideLoading()
                // No bundle is passed here because retrying "BATCH_LIST_API" takes no arguments
                // and recomputes the tutor id.
                handleError(throwable as RetrofitException?, null, "BATCH_LIST_API")
            })
        )
        // Unit is returned explicitly to satisfy the nullable Unit? return type of the contract.
        return Unit
    }

    /**
     * Turns an enquiry into a student using the body from buildStudentBody; unlike the other
     * calls, it takes no caretaker tutor id.
     */
    override fun addStudent(
        name: String?,
        mobile: String?,
        batches: ArrayList<BatchBaseModel>?,
        enquiryId: Int
    ) {
        view.showLoading()
        compositeDisposable.add(dataManager
            .addStudent(dataManager.getOrganizationId(), buildStudentBody(name, mobile, batches, enquiryId))
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached) return@subscribe
                view.hideLoading()
                view.onStudentAdded()
            }, { throwable ->
                if (!isViewAttached) return@subscribe
                view.hideLoading()
                val bundle = Bundle()
                bundle.putString("PARAM_NAME", name)
                bundle.putString("PARAM_MOBILE", mobile)
                bundle.putInt("param_enquiry_id", enquiryId)
                // The batch list is kept as a Parcelable ArrayList so the retry can restore the
                // same selection.
                bundle.putParcelableArrayList("PARAM_BATCHES", batches)
                handleError(throwable as RetrofitException?, bundle, "API_ADD_STUDENT")
            })
        )
    }

    /**
     * Dispatches on the tag stored by each error handler. An unknown or null apiName does nothing,
     * and a null bundle skips every branch except BATCH_LIST_API.
     */
    override fun retryFailedCall(bundle: Bundle?, apiName: String?) {
        when (apiName) {
            "API_ADD_STUDENT" -> {
                bundle?.let {
                    // A missing key makes getInt return 0, so the retry depends on the keys
                    // matching those written by the failing call.
                    val enquiryId = it.getInt("param_enquiry_id")
                    val batches = it.getParcelableArrayList<BatchBaseModel>("PARAM_BATCHES")
                    addStudent(
                        it.getString("PARAM_NAME"), it.getString("PARAM_MOBILE"), batches,
                        enquiryId
                    )
                }
            }
            "BATCH_LIST_API" -> {
                loadBatches()
            }
            "Add_Activity_API" -> {
                bundle?.let {
                    val enquiryActivity =
                        it.getParcelable<EnquiryActivity>("param_enquiry_activity")
                    val enquiryId = it.getInt("param_enquiry_id")
                    val caretakerTutorId = it.getInt("ENQUIRY_CARETAKER_TUTOR_ID")
                    addActivity(enquiryId, enquiryActivity,caretakerTutorId)
                }
            }
            "Delete_Enquiry_API" -> {
                bundle?.let {
                    val enquiryId = it.getInt("param_enquiry_id")
                    val caretakerTutorId = it.getInt("ENQUIRY_CARETAKER_TUTOR_ID")
                    deleteEnquiry(enquiryId,caretakerTutorId)
                }
            }
            "Get_Enquiry_Activities_API" -> {
                bundle?.let {
                    val enquiryId = it.getInt("param_enquiry_id")
                    val caretakerTutorId = it.getInt("ENQUIRY_CARETAKER_TUTOR_ID")
                    getEnquiryActivities(enquiryId,caretakerTutorId)
                }
            }
            "Update_Activity_API" -> {
                bundle?.let {
                    val enquiryId = it.getInt("param_enquiry_id")
                    val activityId = it.getInt("param_activity_id")
                    val activityStatus = it.getString("param_activity_status")
                    val caretakerTutorId = it.getInt("ENQUIRY_CARETAKER_TUTOR_ID")
                    updateActivity(enquiryId, activityId, activityStatus,caretakerTutorId)
                }
            }
            "Update_Enquiry_Status_API" -> {
                bundle?.let {
                    val enquiryId = it.getInt("param_enquiry_id")
                    val enquiryStatus = it.getParcelable<EnquiryStatus>("param_enquiry_status")
                    val caretakerTutorId = it.getInt("ENQUIRY_CARETAKER_TUTOR_ID")
                    updateEnquiryStatus(enquiryId, enquiryStatus,caretakerTutorId)
                }
            }
        }
    }

    /**
     * Formats the calendar's epoch milliseconds through DateUtils2.formatMillis; a null calendar
     * yields null.
     */
    override fun formatCalendar(calendar: Calendar?): String? {
        calendar?.time?.time?.let {
            return DateUtils2.formatMillis(it)
        }
        return null
    }

    /**
     * Returns null when time is null; date is passed through even when it is null.
     */
    override fun formatDate(date: String?, time: String?): String? {
        return time?.let { DateUtils2.convert(date, it, DateUtils2.DATE_FORMAT) }
    }

    /**
     * Same as formatDate but with the combined date-time output format.
     */
    override fun formatDateTime(date: String?, time: String?): String? {
        return time?.let { DateUtils2.convert(date, it, DateUtils2.DATE_TIME_FORMAT) }
    }


    /**
     * Builds a new Calendar from now, then overwrites its date, hour and minute; seconds and
     * milliseconds still come from this first instant.
     */
    override fun isPastDateTime(dateCalendar: Calendar, hour: Int, minute: Int): Boolean {
        val selectedCalendar = Calendar.getInstance()

        selectedCalendar.set(Calendar.YEAR, dateCalendar.get(Calendar.YEAR))
        selectedCalendar.set(Calendar.MONTH, dateCalendar.get(Calendar.MONTH))
        selectedCalendar.set(Calendar.DAY_OF_MONTH, dateCalendar.get(Calendar.DAY_OF_MONTH))
        selectedCalendar.set(Calendar.HOUR_OF_DAY, hour)
        selectedCalendar.set(Calendar.MINUTE, minute)

        // Example: at 10:30:15, picking 10:31 gives false. Picking 10:30 gives 10:30:15 from the
        // earlier instant, which is usually before this later now, so the current minute counts as
        // past.
        val currentCalendar = Calendar.getInstance()

        return selectedCalendar.time.before(currentCalendar.time)
    }

    /**
     * Builds the add-student payload: enquiry id, batch codes, name, a normalized mobile number
     * and the country extension.
     */
    fun buildStudentBody(
        name: String?,
        mobile: String?,
        batches: ArrayList<BatchBaseModel>?,
        enquiryId: Int
    ): JsonObject? {
        val batchCodes = JsonArray()
        // Null batches produce an empty batchCodeColl, and a null batch or batch code adds a JSON
        // null element.
        batches?.let { it ->
            for (batch in it) {
                batchCodes.add(batch?.batchCode)
            }
        }
        return JsonObject().apply {
            addProperty("enquiryId", enquiryId)
            add("batchCodeColl", batchCodes)
            addProperty("name", name)
            // Without organization details, mobile and countryExt are left out of the body
            // entirely.
            getOrganizationDetails()?.let {
                // Example: "98 765-43210" loses its spaces and hyphens, becoming "9876543210", and
                // is then prefixed with the organization's countryISO.
                addProperty("mobile", it.countryISO + mobile?.replace(" ".toRegex(), "")?.replace("-".toRegex(), "")?.trim { it <= ' ' })
                addProperty("countryExt", it.countryISO)
            }
            addProperty("email", "")
        }
    }

    /**
     * The "time" field is taken from the activity's endTime, converted from
     * DateUtils2.dateFormat() to yyyy-MM-dd HH:mm:ss.
     */
    fun buildActivityBody(activity: EnquiryActivity?): JsonObject? {
        return JsonObject().apply {
            addProperty("type", activity?.type)
            addProperty("time", DateUtils2.convert(activity?.endTime,DateUtils2.dateFormat(),"yyyy-MM-dd HH:mm:ss"))
        }
    }

    /**
     * A null status, or a null status value, is sent as a JSON null.
     */
    fun buildEnquiryStatusBody(status: EnquiryStatus?): JsonObject? {
        return JsonObject().apply {
            addProperty("status", status?.value)
        }
    }

    fun buildActivityStatusBody(status: String?): JsonObject? {
        return JsonObject().apply {
            addProperty("status", status)
        }
    }

    /**
     * Gives the current user's id only when the stored role equals the tutor role value; otherwise
     * -1, which the callers treat as "no tutor".
     */
    override fun resolveTutorId(): Int {
        return if(dataManager.getUserRole()==Constants.UserRole.TUTOR.value){
            dataManager.getUserId()
        }else{
            -1
        }
    }

    companion object
}
