/*
 * Presenter that loads content lists, topics and content filtered by type from the data manager,
 * shows them on the attached view, and downloads all content for offline storage. Each load shows
 * the view's loader, runs the data-manager call on the IO scheduler and observes on the main
 * scheduler. Only if the view is still attached does it hide the loader before showing the result
 * or error. Subscriptions go into the shared composite disposable, so their lifetime follows the
 * base presenter's handling of it. The isOffline flag, set by startDownload, later decides how
 * onNetworkError reports a failure, and both delete methods reload a list afterwards.
 */
package app.content.presenter

import co.classplus.app.ClassplusApplication
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter
import co.classplus.app.ui.common.offline.manager.OfflineManager
import co.rios.vmkev.R
import app.constants.Constants
import app.constants.CountFormatter
import app.constants.OfflineContentHelper
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import model.ContentItem
import model.ContentTopic
import yi.SchedulerProvider
import javax.inject.Inject

class ContentPresenter<V : ContentView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(
    dataManager,
    schedulerProvider,
    compositeDisposable
), ContentPresenterContract<V>, OfflineContentHelper.Callback {

    /**
     * Set only by startDownload and read by onNetworkError, which uses it to choose between a
     * fixed connection-failed message and the base error handling.
     */
    private var isOffline = false

    override fun deleteItem(id: String, topicId: String?) {
        dataManager.removeContent(id)
        // Reloads the same topic after the removal so the view's list is refreshed.
        loadContent(topicId)
    }

    override fun loadContent(topicId: String?) {
        view.showLoading()
        compositeDisposable.add(
            dataManager
                .getContent(topicId)
                .subscribeOn(schedulerProvider.ioScheduler())
                .observeOn(schedulerProvider.mainScheduler())
                .subscribe({
                    // Results can arrive after the view detaches, so the handler returns early and
                    // the view is only touched while attached.
                    if (!isViewAttached) return@subscribe
                    view.hideLoading()
                    // The emitted list is cast to ArrayList, so the data layer must emit an
                    // ArrayList instance or this throws ClassCastException.
                    view.showContent(it as ArrayList<ContentItem>)
                }, {
                    if (!isViewAttached) return@subscribe
                    // Only Retrofit errors are surfaced; any other throwable just hides the
                    // loader.
                    view.hideLoading()
                    (it as? RetrofitException)?.showError()
                })
        )
    }

    override fun startDownload(offlineManager: OfflineManager?, offline: Boolean) {
        // Recorded before the request so that a later network failure reported to this presenter
        // uses the offline wording.
        isOffline = offline
        view.showLoading()
        compositeDisposable.add(
            dataManager
                .getAllContent()
                .subscribeOn(schedulerProvider.ioScheduler())
                .observeOn(schedulerProvider.mainScheduler())
                .subscribe({
                    if (!isViewAttached) return@subscribe
                    view.hideLoading()
                    // Saves the fetched content through the helper, with this presenter passed as
                    // its callback.
                    OfflineContentHelper.save(dataManager, offlineManager, it, true, this)
                }, {
                    if (!isViewAttached) return@subscribe
                    view.hideLoading()
                })
        )
    }

    override fun loadAllContent() {
        view.showLoading()
        compositeDisposable.add(
            dataManager
                .getTopics()
                .subscribeOn(schedulerProvider.ioScheduler())
                .observeOn(schedulerProvider.mainScheduler())
                .subscribe({
                    if (!isViewAttached) return@subscribe
                    view.hideLoading()
                    view.showAllContent(it as ArrayList<ContentTopic>)
                }, {
                    if (!isViewAttached) return@subscribe
                    view.hideLoading()
                })
        )
    }

    override fun onNetworkError(e: RetrofitException?) {
        // Example: after startDownload(manager, true), any network error shows the localized
        // connection-failed string; after startDownload(manager, false), it goes to handleError
        // with null for the other two arguments.
        if (isOffline) {
            view.showErrorMessage(
                ClassplusApplication.context.getString(
                    R.string.network_connection_failed
                )
            )
        } else {
            handleError(e, null, null)
        }
    }

    override fun onContentSaved(contentItemList: List<ContentItem>) {
        // The saved list itself is ignored; the view is only told to refresh.
        view.refreshContent()
    }

    override fun loadContentByType(contentType: Int, label: String?) {
        view.showLoading()
        compositeDisposable.add(
            dataManager
                .getContentByType(contentType)
                .subscribeOn(schedulerProvider.ioScheduler())
                .observeOn(schedulerProvider.mainScheduler())
                .subscribe({
                    if (!isViewAttached) return@subscribe
                    view.hideLoading()
                    // The label is passed through unchanged alongside the typed list.
                    view.showContentByType(it as ArrayList<ContentItem>, label)
                }, {
                    if (!isViewAttached) return@subscribe
                    view.hideLoading()
                    (it as? RetrofitException)?.showError()
                })
        )
    }

    override fun markAsViewed(content: ContentItem) {
        val contentId = content.getId()
        // Current UTC time, formatted with milliseconds and a literal Z suffix, is sent together
        // with the NO answer flag.
        val timestamp =
            CountFormatter.getCurrentTimeInUtc("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        dataManager.updateViewStatus(contentId, timestamp, Constants.Answer.NO.value)
    }

    /**
     * Downloads only when both id and URL are non-empty; otherwise nothing happens. On error it
     * calls itself with retryCount + 1 while retryCount is below LoadRetryCallback.MAX_RETRIES, so
     * a first call with 0 makes at most MAX_RETRIES + 1 attempts. A downloaded file is handed to a
     * new LoadRetryCallback invoked as a function.
     */
    override fun loadWithRetry(contentId: String?, fileUrl: String?, retryCount: Int) {
        if (!contentId.isNullOrEmpty() && !fileUrl.isNullOrEmpty()) {
            compositeDisposable.add(
               dataManager
                    .downloadContent(
                        dataManager.getUserId(),
                        fileUrl,
                        contentId,
                        true
                    )
                    .subscribeOn(schedulerProvider.ioScheduler())
                    .observeOn(schedulerProvider.mainScheduler())
                    .subscribe(
                        { file ->
                            LoadRetryCallback(
                                contentId,
                                this,
                                retryCount
                            )(file)
                        }, { if (retryCount < LoadRetryCallback.MAX_RETRIES) loadWithRetry(contentId, fileUrl, retryCount + 1) })
            )
        }
    }

    /**
     * Unlike deleteItem, this reloads the full topic list rather than one topic.
     */
    override fun deleteContentAndReload(id: Int) {
        dataManager.deleteContent(id)
        loadAllContent()
    }

}
