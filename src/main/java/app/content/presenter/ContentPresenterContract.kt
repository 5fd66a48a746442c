/*
 * Lists the calls ContentActivity makes on its presenter: loading topics, a topic's items or a
 * type's items, marking and downloading an item, deleting, and keeping items for offline use.
 */
package app.content.presenter

import co.classplus.app.ui.common.offline.manager.OfflineManager
import model.ContentItem

/**
 * What the content screen asks of its presenter (ContentPresenter's contract).
 */
interface ContentPresenterContract<V : ContentView> {

    fun deleteItem(id: String, topicId: String?)

    fun loadContent(topicId: String?)

    fun startDownload(offlineManager: OfflineManager?, offline: Boolean)

    fun loadAllContent()

    fun loadContentByType(contentType: Int, label: String?)

    fun markAsViewed(content: ContentItem)

    fun loadWithRetry(contentId: String?, fileUrl: String?, retryCount: Int)

    fun deleteContentAndReload(id: Int)
}
