/*
 * Callbacks AttendancePresenter drives: page data with its refresh flag, a reload after rating, a
 * retry of a failed first page, and the refresh indicator.
 */
package attendance2

import co.classplus.app.data.model.attendance.StudentAttendanceModel
import co.classplus.app.ui.base.MvpView

/** A student's month-wise attendance as its presenter sees it. */
interface AttendanceView : MvpView {
    fun showAttendanceData(data: StudentAttendanceModel.AttendanceData?, isRefresh: Boolean)

    fun isNotRefreshing(): Boolean

    fun reloadAttendance()

    fun retryAttendance()

    fun showRefreshing()

    fun hideRefreshing()
}
