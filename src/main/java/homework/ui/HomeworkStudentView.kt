/*
 * Callbacks the submission presenter makes to its screen: the loaded detail, a failed load, and a
 * successful status change.
 */
package homework.ui

import co.classplus.app.data.model.homework.AssignmentStudentDetailModel
import co.classplus.app.ui.base.MvpView

/** One student's homework submission as the tutor sees it. */
interface HomeworkStudentView : MvpView {
    fun onStatusUpdateSuccess()
    fun showStudentDetail(detail: AssignmentStudentDetailModel.StudentDetail)
    fun onDetailLoadFailed()
}
