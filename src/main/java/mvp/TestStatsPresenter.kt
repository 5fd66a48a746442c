/*
 * Loads a batch test's student marks page by page and passes them to the view. offset and hasMore
 * carry the paging state between calls: each response advances offset by the rows it received, and
 * a page shorter than PAGE_SIZE ends paging. loading mirrors the request in flight, and setLoading
 * forwards each change to the view.
 */
package mvp

import co.classplus.app.data.model.tests.stats.BatchStats
import co.classplus.app.ui.base.BasePresenter
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import yi.SchedulerProvider
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * A test's statistics: pages of PAGE_SIZE students' marks sorted by the server ("name" or
 * "scoredMarks", ascending unless told otherwise); a refresh starts again from the first page.
 */
class TestStatsPresenter<V : TestStatsView>(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable,
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    private var offset = 0
    private var hasMore = true
    private var loading = false

    fun isLoading() = loading

    fun hasNextPage() = hasMore

    /** A server time (UTC) as the device's local date and time. */
    fun formatDate(time: String?): String = time?.let {
        // Parses with Locale.US pinned to UTC, then formats in the device's time zone and locale.
        // A string that doesn't match SERVER_TIME throws, and a null time gives an empty string.
        val parsed = SimpleDateFormat(SERVER_TIME, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(it)
        SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(parsed!!)
    }.orEmpty()

    @Suppress("UNUSED_PARAMETER")
    fun fetchStats(refresh: Boolean, batchTestId: Int, sortField: String?, ascending: Boolean?, onlineTestType: Int) {
        if (refresh) {
            // Disposing pending requests keeps an older page from arriving after the reset and
            // advancing offset again.
            compositeDisposable.clear()
            offset = 0
            hasMore = true
        }
        setLoading(true)
        compositeDisposable.add(dataManager.getBatchTestStats(dataManager.getAccessToken(), batchTestId, sortField,
            if (ascending == false) "desc" else "asc", offset, PAGE_SIZE)
            .subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui())
            .subscribe({ response ->
                val stats = response.data ?: BatchStats()
                offset += stats.students.size
                // A page of 10 rows leaves hasMore true and 7 rows sets it false. A full last page
                // therefore takes one more, empty fetch to end paging.
                hasMore = stats.students.size >= PAGE_SIZE
                setLoading(false)
                if (isViewAttached) view.onStatsLoaded(stats, refresh)
            }, {
                setLoading(false)
                if (isViewAttached) view.showFetchError()
            }))
    }

    private fun setLoading(isLoading: Boolean) {
        loading = isLoading
        if (!isViewAttached) return
        if (isLoading) view.onLoadStart() else view.onLoadComplete()
        view.onLoadingChanged(isLoading)
    }

    companion object {
        const val PAGE_SIZE = 10
        private const val SERVER_TIME = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
    }
}
