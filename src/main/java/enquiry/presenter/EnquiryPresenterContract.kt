/*
 * Lists what the enquiry-detail screen asks of its presenter. Each server call names an enquiry
 * and the caretaker tutor id, and V fixes which view the presenter answers. Results come back
 * through EnquiryView callbacks rather than return values, except for the formatting helpers and
 * the past-time check, which answer directly.
 */
package enquiry.presenter

import android.os.Bundle
import co.classplus.app.data.model.base.BatchBaseModel
import co.classplus.app.data.model.enquiry.EnquiryActivity
import co.classplus.app.data.model.enquiry.EnquiryStatus
import java.util.ArrayList
import java.util.Calendar

/**
 * What the enquiry-detail screen asks of its presenter. A caretakerTutorId of -1 means none.
 */
interface EnquiryPresenterContract<V : EnquiryView> {

    /**
     * The result comes back through the view, which may then be closed.
     */
    fun deleteEnquiry(enquiryId: Int, caretakerTutorId: Int)

    fun updateEnquiryStatus(enquiryId: Int, status: EnquiryStatus?, caretakerTutorId: Int)

    fun addActivity(enquiryId: Int, activity: EnquiryActivity?, caretakerTutorId: Int)

    fun getEnquiryActivities(enquiryId: Int, caretakerTutorId: Int)

    /**
     * status is one of the activity-status strings the detail screen offers.
     */
    fun updateActivity(enquiryId: Int, activityId: Int, status: String?, caretakerTutorId: Int)

    fun loadBatches(): Unit?

    fun addStudent(name: String?, mobile: String?, batches: ArrayList<BatchBaseModel>?, enquiryId: Int)

    /**
     * bundle carries the failed call's parameters, and apiName tells which call to repeat.
     */
    fun retryFailedCall(bundle: Bundle?, apiName: String?)

    /**
     * Turns the chosen moment into the text sent with a new activity.
     */
    fun formatCalendar(calendar: Calendar?): String?

    /** [date] read in the pattern [time] and written in DateUtils2.DATE_FORMAT. */
    fun formatDate(date: String?, time: String?): String?

    /** [date] read in the pattern [time] and written in DateUtils2.DATE_TIME_FORMAT. */
    fun formatDateTime(date: String?, time: String?): String?

    fun isPastDateTime(dateCalendar: Calendar, hour: Int, minute: Int): Boolean

    fun resolveTutorId(): Int
}
