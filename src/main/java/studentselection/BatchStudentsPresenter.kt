/*
 * Fetches a batch's students off the main thread and hands them to the view, with progress shown
 * meanwhile. A failure goes to handleApiError along with a bundle that holds the batch code and a
 * tag. retryRequest later receives that bundle and tag and repeats the fetch with the same code.
 */
package studentselection

import android.os.Bundle
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import yi.SchedulerProvider

/** The presenter of the student picker: loads a batch's students; a failure offers a retry. */
class BatchStudentsPresenter<V : BatchStudentsView>(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable,
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    fun fetchBatchStudents(batchCode: String?) {
        view.showProgress()
        // Both callbacks return early once the view has detached, so a late answer never touches a
        // screen that is gone.
        compositeDisposable.add(dataManager.getBatchStudents(dataManager.getAccessToken(), batchCode)
            .subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui())
            .subscribe({ model ->
                if (!isViewAttached) return@subscribe
                view.hideProgress()
                // A response without data hides the progress but shows no list.
                view.showStudentList(model.data ?: return@subscribe)
            }, { throwable ->
                if (!isViewAttached) return@subscribe
                view.hideProgress()
                handleApiError(throwable, Bundle().apply { putString(PARAM_BATCH_CODE, batchCode) }, API_STUDENTS)
            }))
    }

    override fun retryRequest(bundle: Bundle?, apiTag: String?) {
        if (apiTag == API_STUDENTS) fetchBatchStudents(bundle?.getString(PARAM_BATCH_CODE))
    }

    private companion object {
        const val API_STUDENTS = "API_BATCH_STUDENTS"
        const val PARAM_BATCH_CODE = "PARAM_BATCH_CODE"
    }
}
