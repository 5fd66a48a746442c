/*
 * The screen side of the content presenter: each show method receives one kind of list, and errors
 * arrive as a ready message that ContentActivity shows as a toast.
 */
package app.content.presenter

import co.classplus.app.ui.base.MvpView
import model.ContentItem
import model.ContentTopic

/**
 * The content screen as ContentPresenter sees it.
 */
interface ContentView : MvpView {

    fun showContent(contentList: ArrayList<ContentItem>)

    fun showAllContent(topicList: ArrayList<ContentTopic>)

    fun showErrorMessage(message: String)

    /** Reloads what the screen shows, after content was kept for offline use. */
    fun refreshContent()

    fun showContentByType(contentList: ArrayList<ContentItem>, label: String?)
}
