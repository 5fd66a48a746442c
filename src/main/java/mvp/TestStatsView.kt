/*
 * Callbacks for the test statistics screen: load start and end with a combined loading flag, a
 * page of results, a fetch failure, a test-link tap and one student's stats.
 */
package mvp

import co.classplus.app.data.model.base.TestBaseModel
import co.classplus.app.data.model.student.TestLinkModel
import co.classplus.app.data.model.tests.stats.BatchStats
import co.classplus.app.data.model.tests.student.StudentTestStatsv2
import co.classplus.app.ui.base.MvpView

/** A test's statistics screen as its presenter sees it. */
interface TestStatsView : MvpView {
    fun onLoadStart()

    fun onLoadComplete()

    fun onLoadingChanged(isLoading: Boolean)

    fun onTestLinkClick(testLink: TestLinkModel.TestLink, test: TestBaseModel)

    /** A page of students' marks; a refresh replaces the rows shown. */
    fun onStatsLoaded(stats: BatchStats, isRefresh: Boolean)

    fun showFetchError()

    fun onStudentStatsLoaded(studentStats: StudentTestStatsv2)
}
