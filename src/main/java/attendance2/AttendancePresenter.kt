/*
 * Keeps the paging state of a student's month-wise attendance and drives the view through RxJava
 * calls on the data manager. fetchAttendance formats the selected month and requests PAGE_SIZE
 * rows from the current offset. On success it advances the offset, decides whether another page
 * exists and records whether rating is closed. A refresh first drops any running month call and
 * resets paging. saveRating posts stars and feedback, then asks the view to reload. Each failure
 * goes to handleApiError with a bundle that retryApiCall later reads back by its tag.
 */
package attendance2

import android.os.Bundle
import app.constants.Constants
import co.classplus.app.data.model.attendance.StudentAttendance
import co.classplus.app.data.model.base.StudentBaseModel
import co.classplus.app.ui.base.BasePresenter
import co.rios.vmkev.R
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import yi.SchedulerProvider

/**
 * A student's attendance in a batch, one month at a time and paged: the month shown, the student,
 * the page reached; a student's rating of a class. A failed call is retried through retryApiCall.
 */
class AttendancePresenter<V : AttendanceView>(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable,
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    private var currentMonth: Calendar? = null
    private var student: StudentBaseModel? = null
    private var loading = false
    /**
     * Counts the rows received so far for the month. It advances only on a successful page, so a
     * retried page asks again from the same place.
     */
    private var offset = 0
    private var nextPage = true
    private var ratingClosed = false
    /**
     * The running month request, kept so that a refresh can cancel it.
     */
    private var monthCall: Disposable? = null

    fun setSelectedMonth(month: Calendar) {
        currentMonth = month
    }

    fun getCurrentMonth(): Calendar? = currentMonth

    fun setStudent(student: StudentBaseModel) {
        this.student = student
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun isLoading(): Boolean = loading

    fun hasNextPage(): Boolean = nextPage

    fun isTeacher(): Boolean = dataManager.getUserType() == Constants.UserRole.TUTOR.value

    /** Whether the server no longer takes ratings (as of the last page loaded). */
    fun isRatingClosed(): Boolean = ratingClosed

    /** The month's first page ([isRefresh]; a call still running for another month is dropped) or its next page. */
    fun fetchAttendance(batchId: Int, isRefresh: Boolean) {
        if (isRefresh) {
            // Cancelling the old call keeps a late answer for the previous month from appending
            // stale rows and advancing the new month's offset.
            monthCall?.dispose()
            offset = 0
            nextPage = true
        }
        loading = true
        // Without a selected month the current one is used. Locale.US keeps the digits ASCII; a
        // Calendar in March formats as its four-digit year, a dash and 03.
        val month = SimpleDateFormat("yyyy-MM", Locale.US).format((currentMonth ?: Calendar.getInstance()).time)
        // Without a set student, the logged-in user's id is sent, as when a student views their
        // own attendance.
        val studentId = student?.studentId ?: dataManager.getUserId()
        monthCall = dataManager.getStudentAttendance(dataManager.getAccessToken(), batchId, studentId, month, offset, PAGE_SIZE)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ model ->
                if (!isViewAttached) return@subscribe
                // A response without data counts as an empty page.
                val page = model.data?.studentAttendances.orEmpty()
                offset += page.size
                // With PAGE_SIZE 10, a full page of 10 gives offset 10 and nextPage true. A
                // following page of 4 gives offset 14 and nextPage false. When the month holds
                // exactly 10 rows, the extra call returns 0 rows and leaves the offset unchanged.
                nextPage = page.size == PAGE_SIZE
                // Only the value 1 means closed; missing data reads as open.
                ratingClosed = model.data?.ratingClosed == 1
                view.hideLoading()
                view.hideRefreshing()
                view.showAttendanceData(model.data, isRefresh)
            }, { throwable ->
                loading = false
                if (!isViewAttached) return@subscribe
                view.hideLoading()
                view.hideRefreshing()
                // The batch id and refresh flag are all retryApiCall needs to repeat this request.
                handleApiError(throwable, Bundle().apply {
                    putInt(PARAM_BATCH_ID, batchId)
                    putBoolean(PARAM_REFRESH, isRefresh)
                }, TAG_ATTENDANCE)
            }).also { compositeDisposable.add(it) }
    }

    /** Stores the student's stars and feedback for the class, then reloads the month. */
    fun saveRating(item: StudentAttendance, stars: Int, feedback: String?) {
        view.showLoading()
        val body = JsonObject().apply {
            addProperty("rating", stars)
            addProperty("feedback", feedback)
        }
        compositeDisposable.add(dataManager.rateAttendance(dataManager.getAccessToken(), item.id, body)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached) return@subscribe
                // The row's own object is updated before the reload, so it already shows the new
                // rating.
                item.rating = stars
                item.feedback = feedback
                view.hideLoading()
                view.showToastRes(R.string.rating_saved)
                view.reloadAttendance()
            }, { throwable ->
                if (!isViewAttached) return@subscribe
                view.hideLoading()
                handleApiError(throwable, Bundle().apply {
                    putInt(PARAM_ATTENDANCE_ID, item.id)
                    putInt(PARAM_RATING, stars)
                    putString(PARAM_FEEDBACK, feedback)
                }, TAG_RATING)
            }))
    }

    /**
     * Without a bundle nothing is retried; an unknown tag is ignored.
     */
    override fun retryApiCall(bundle: Bundle?, apiTag: String?) {
        bundle ?: return
        when (apiTag) {
            // A failed first page is handed to the view, which restarts its own refresh. A later
            // page is fetched directly, continuing from the unchanged offset.
            TAG_ATTENDANCE -> if (bundle.getBoolean(PARAM_REFRESH)) view.retryAttendance() else fetchAttendance(bundle.getInt(PARAM_BATCH_ID), false)
            // Only the id is needed for the request. The new object stands in for the row, and
            // reloadAttendance then refreshes the list.
            TAG_RATING -> saveRating(StudentAttendance().apply { id = bundle.getInt(PARAM_ATTENDANCE_ID) },
                bundle.getInt(PARAM_RATING), bundle.getString(PARAM_FEEDBACK))
        }
    }

    companion object {
        const val PAGE_SIZE = 10
        private const val TAG_ATTENDANCE = "Student_Attendance_API"
        private const val TAG_RATING = "Attendance_Rating_API"
        private const val PARAM_BATCH_ID = "PARAM_BATCH_ID"
        private const val PARAM_REFRESH = "param_refresh"
        private const val PARAM_ATTENDANCE_ID = "param_attendance_id"
        private const val PARAM_RATING = "param_rating"
        private const val PARAM_FEEDBACK = "param_feedback"
    }
}
