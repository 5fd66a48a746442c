/*
 * Loads the student dashboard and the tests of one batch over RxJava, running each request on the
 * io scheduler and delivering the result to the attached view on the ui scheduler. Both loads wrap
 * the call in showLoading and hideLoading, add their subscription to the shared
 * CompositeDisposable, and pass RetrofitException failures to handleApiError with a tag.
 * retryRequest maps those tags back to the matching load and uses the saved bundle to recover the
 * batch code.
 */
package rennolix

import android.os.Bundle

import co.classplus.app.ClassplusApplication
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter
import co.rios.vmkev.R

import javax.inject.Inject

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import data.DataManager
import app.constants.DateUtils2
import yi.SchedulerProvider

class RennoLixPresenter<V : RennoLixView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), RennoLixMvpPresenter<V> {

    override fun loadDashboard() {
        view.showLoading()

        // A stored id of -1 means no batch is selected, and it is sent as null.
        val selectedBatchId = if (dataManager.getSelectedBatchId() == -1) null else dataManager.getSelectedBatchId()

        val request = dataManager.getStudentDashboard(dataManager.getAccessToken(), selectedBatchId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
        // Added to the CompositeDisposable so it can be disposed together with the presenter's
        // other subscriptions.
        compositeDisposable.add(request.subscribe(Consumer {
            // The response may arrive after the view detaches; in that case it is dropped.
            if (!isViewAttached) return@Consumer
            view.hideLoading()
            view.showDashboard(it.studentDashboard)
        }, Consumer {
            if (!isViewAttached) return@Consumer
            view.hideLoading()

            // Other error types only hide the loader and are not passed to handleApiError.
            if (it is RetrofitException) {
                handleApiError(it, null, "API_DASHBOARD_DETAILS")
            }
        }))
    }

    override fun loadBatchTests(batchCode: String?) {
        view.showLoading()

        val selectedBatchId = if (dataManager.getSelectedBatchId() == -1) null else dataManager.getSelectedBatchId()

        val request = dataManager.getRennoLix(dataManager.getAccessToken(), batchCode, selectedBatchId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
        compositeDisposable.add(request.subscribe(Consumer {
            if (!isViewAttached) return@Consumer
            view.hideLoading()
            view.onTestsLoaded(it.testsList)
        }, Consumer {
            if (!isViewAttached) return@Consumer
            view.hideLoading()

            val bundle = Bundle()
            // The batch code is saved so that retryRequest can repeat the same request.
            bundle.putString(PARAM_BATCH_CODE, batchCode)
            if (it is RetrofitException) handleApiError(it, bundle, "API_BATCH_TESTS")
        }))
    }

    override fun formatDateTime(dateTime: String?): String {
        // The same input is parsed twice with one pattern to take the date part and the time part
        // separately, and the resource format string then joins them.
        val datePart = DateUtils2.format(dateTime, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateUtils2.DATE_PART)
        val timePart = DateUtils2.format(dateTime, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateUtils2.TIME_PART)

        val formatString = ClassplusApplication.appContext.getString(R.string.comma_separated_full_date_time)
        return String.format(formatString, datePart, timePart)
    }

    override fun retryRequest(bundle: Bundle?, tag: String?) {
        // A null tag returns here, and an unrecognised tag falls through both checks and does
        // nothing.
        val localTag = tag ?: return

        if (localTag == "API_DASHBOARD_DETAILS") {
            loadDashboard()
        } else if (localTag == "API_BATCH_TESTS") {
            loadBatchTests(bundle?.getString(PARAM_BATCH_CODE))
        }
    }

    companion object {
        private const val PARAM_BATCH_CODE = "PARAM_BATCH_CODE"
    }
}
