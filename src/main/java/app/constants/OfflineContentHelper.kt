/*
 * Drops items that lack a file URL or id, then downloads the rest one at a time in list order
 * through the DataManager. Each item gets its downloaded file's path written into localPath before
 * all items are collected into one list. The work runs on the IO scheduler and the result arrives
 * on the main thread. Any failure ends the whole chain, and errors that are not RetrofitExceptions
 * are wrapped with unexpectedError before reaching onNetworkError.
 */
package app.constants

import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.common.offline.manager.OfflineManager
import data.DataManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import model.ContentItem

/**
 * Keeps content for offline use: downloads each item's file to the device and hands the items,
 * with their local paths, to the OfflineManager.
 */
object OfflineContentHelper {

    interface Callback {
        fun onNetworkError(e: RetrofitException?)

        fun onContentSaved(contentItemList: List<ContentItem>)
    }

    /**
     * Downloads the files of [contentList]; when all are on the device the offline manager keeps
     * the items (in place of what it held when [replace]). One failed download saves nothing.
     */
    @JvmStatic
    fun save(
        dataManager: DataManager,
        offlineManager: OfflineManager?,
        contentList: List<ContentItem>,
        replace: Boolean,
        callback: Callback,
    ): Disposable = Observable.fromIterable(contentList.filter { !it.fileUrl.isNullOrEmpty() && it.getId() != null })
        .concatMap { item ->
            dataManager.downloadContent(dataManager.getUserId(), item.fileUrl!!, item.getId()!!, true)
                .map { file -> item.apply { localPath = file.path } }
        }
        .toList()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ saved ->
            offlineManager?.saveContent(saved, replace)
            // The callback gets the same list the offline manager was given, already holding local
            // paths, and it is called even when the offline manager is null.
            callback.onContentSaved(saved)
        }, { callback.onNetworkError(it as? RetrofitException ?: RetrofitException.unexpectedError(it)) })
}
