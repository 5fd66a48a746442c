/*
 * Defines the callbacks through which the enquiry presenter answers the detail screen. Each method
 * matches one presenter request or its outcome.
 */
package enquiry.presenter

import co.classplus.app.data.model.base.BatchBaseModel
import co.classplus.app.data.model.enquiry.EnquiryActivitiesModel
import co.classplus.app.data.model.enquiry.EnquiryStatus
import co.classplus.app.ui.base.MvpView
import java.util.ArrayList

/**
 * The enquiry-detail screen as EnquiryPresenter sees it.
 */
interface EnquiryView : MvpView {

    /**
     * message is a string resource id, not the text itself.
     */
    fun showMessage(message: Int)

    fun closeScreen()

    /**
     * A null status clears the status the screen keeps.
     */
    fun onStatusUpdated(status: EnquiryStatus?)

    fun showActivities(activities: EnquiryActivitiesModel)

    /** The batches whose students the user can manage, to convert the enquiry into. */
    fun showBatches(batches: ArrayList<BatchBaseModel>?)

    /**
     * Called once the enquiry's student has been created in the chosen batches.
     */
    fun onStudentAdded()
}
