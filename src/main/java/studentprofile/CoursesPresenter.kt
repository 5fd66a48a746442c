/*
 * Loads a user's purchased courses for the courses tab and keeps the last response, so later
 * checks read it without a new request. The view is told to show either the list or an empty
 * state. fetchCourses must succeed first: until a response arrives, isCourseListEmpty and
 * hasNeverPurchased both return false.
 */
package studentprofile

import app.constants.Constants
import co.classplus.app.data.model.studentprofile.course.CoursesTabResponse
import co.classplus.app.ui.base.BasePresenter
import co.classplus.app.ui.base.MvpView
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import yi.SchedulerProvider

/** Shows or hides a tab's refresh indicator: the fragment's own showLoading/hideLoading. */
fun base.BaseFragment.setRefreshing(refreshing: Boolean) = if (refreshing) showLoading() else hideLoading()

/** The profile's courses tab as its presenter drives it. */
interface CoursesView : MvpView {
    fun loadCourses()

    fun showCourses(data: CoursesTabResponse.Data.ResponseData?)

    fun showEmptyState()
}

/** The courses tab's presenter: a user's purchased courses. */
interface CoursesPresenter<V : CoursesView> {
    fun attachView(view: V)

    fun fetchCourses(userId: Int?, tabCategory: String?)

    fun isCourseListEmpty(): Boolean

    fun hasNeverPurchased(): Boolean

    fun getPermissionRequests(permission: String): Array<String>
}

class PurchasedCoursesPresenter<V : CoursesView>(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable,
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), CoursesPresenter<V> {

    private var data: CoursesTabResponse.Data.ResponseData? = null

    override fun fetchCourses(userId: Int?, tabCategory: String?) {
        // Without a user id no request is made, and the view stays as it was.
        if (userId == null) return
        load(dataManager.getPurchasedCourses(dataManager.getAccessToken(), userId, tabCategory), { view.hideLoading() }) {
            data = it.data?.responseData
            // A missing response, missing data or an empty course list all lead to the empty
            // state.
            if (data?.courses.isNullOrEmpty()) view.showEmptyState() else view.showCourses(data)
        }
    }

    /** True when the store offers no course (nothing to open or buy). */
    override fun isCourseListEmpty() = data?.storeCourseCount == 0

    /**
     * The value is compared with the YES answer value; a null response or any other value gives
     * false.
     */
    override fun hasNeverPurchased() = data?.neverPurchased == Constants.Answer.YES.value

    override fun getPermissionRequests(permission: String) = arrayOf(permission)
}
