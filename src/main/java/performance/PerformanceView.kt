/*
 * Calls the performance presenter makes on the tab: filter lists for batches and courses, the
 * performance results, an empty state, and showing and hiding the refresh indicator.
 */
package performance

import co.classplus.app.data.model.studentprofile.batch.BatchProgressModel
import co.classplus.app.data.model.studentprofile.course.CourseModel
import co.classplus.app.data.model.studentprofile.performance.PerformanceResponseModel
import co.classplus.app.ui.base.MvpView
import co.classplus.app.ui.common.bottomSheet.MyBottomSheetDTO

/** The profile's performance tab as its presenter drives it. */
interface PerformanceView : MvpView {
    fun showBatchFilters(items: List<MyBottomSheetDTO>)

    fun showCourses(coursesData: ArrayList<CourseModel>)

    fun showPerformance(performanceResponseModel: PerformanceResponseModel)

    fun showEmptyState()

    fun showBatchProgress(batches: ArrayList<BatchProgressModel>)

    fun hideRefreshing()

    fun showRefreshing()
}
