/*
 * Receives a downloaded file and opens it with the application context, but only while the
 * presenter still has a view attached. A download that finishes after the screen is gone therefore
 * opens nothing.
 */
package app.content.presenter

import app.constants.AttachmentFactory
import co.classplus.app.ClassplusApplication
import java.io.File

/**
 * The end of one content download (after [retryCount] retries): the downloaded file opens.
 */
class LoadRetryCallback(
    private val contentId: String,
    private val presenter: ContentPresenter<*>,
    private val retryCount: Int,
) {

    operator fun invoke(file: File) {
        if (!presenter.isViewAttached) return
        AttachmentFactory.openFile(ClassplusApplication.context, file)
    }

    companion object {
        /** A failed download is tried again this many times. */
        const val MAX_RETRIES = 3
    }
}
