/*
 * Display calls the assignments presenter makes on the profile tab, for the list, the filter's
 * choices and the refresh indicator.
 */
package app.ui.assignment

import co.classplus.app.data.model.studentprofile.Assignment.AssignmentModel
import co.classplus.app.data.model.studentprofile.batch.BatchProgressModel
import co.classplus.app.data.model.studentprofile.course.CourseModel
import co.classplus.app.ui.base.MvpView

/** The profile's assignments tab as its presenter drives it. */
interface AssignmentListView : MvpView {
    /**
     * Adds to the list, in contrast to showFilteredAssignments, which shows a filter's result.
     */
    fun showAssignments(assignments: ArrayList<AssignmentModel>)

    fun refreshAssignments()

    fun showFilteredAssignments(assignments: ArrayList<AssignmentModel>)

    fun showBatches(batches: ArrayList<BatchProgressModel>)

    fun showCourses(courses: ArrayList<CourseModel>)

    fun showRefreshing()

    fun hideRefreshing()

    /** No (more) assignments to show. */
    fun onAssignmentsEnd()
}
