/*
 * Receives the dashboard summary and one batch's test list from the presenter; either argument may
 * arrive null.
 */
package rennolix

import co.classplus.app.data.model.student.dashboard.StudentBatchTest
import co.classplus.app.data.model.student.dashboard.StudentDashboard
import co.classplus.app.ui.base.MvpView

/**
 * The student's tests dashboard as its presenter sees it.
 */
interface RennoLixView : MvpView {

    fun showDashboard(dashboard: StudentDashboard?)

    fun onTestsLoaded(list: ArrayList<StudentBatchTest>?)
}
