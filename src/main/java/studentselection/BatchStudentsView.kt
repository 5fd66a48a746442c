/*
 * Progress calls bracket each fetch; showStudentList receives the batch's students once a response
 * with data arrives.
 */
package studentselection

import android.view.View
import co.classplus.app.data.model.studentlist.StudentListModel
import co.classplus.app.ui.base.MvpView

/** The student picker of a batch as [BatchStudentsPresenter] drives it. */
interface BatchStudentsView : MvpView {

    fun showProgress()

    fun hideProgress()

    /** Loads the batch's students (the fragment's first load). */
    fun fetchStudents(view: View)

    fun showStudentList(studentList: StudentListModel.StudentList)
}
