/*
 * Handles the result of downloading a notice attachment. On success it opens the local file. On
 * failure it shows a toast and falls back to viewing the remote URL, in the PDF viewer or the web
 * view. Each step obtains its context through NoticeDetailActivity.resolveContext.
 */
package ui.notices

import android.content.Intent
import android.widget.Toast
import app.constants.AttachmentFactory
import co.classplus.app.data.model.notices.history.Attachment
import co.classplus.app.ui.common.pdfview.PdfViewerActivity
import co.classplus.app.ui.common.webview.WebViewActivity
import co.rios.vmkev.R
import download.DownloadListener
import java.io.File

class DownloadCallback(private val activity: NoticeDetailActivity, private val attachment: Attachment) : DownloadListener {
    override fun onDownloadSucceeded(downloadFilePath: String) {
        // Opens the file at the path the downloader reports.
        AttachmentFactory.openFile(NoticeDetailActivity.resolveContext(activity), File(downloadFilePath))
    }

    override fun onDownloadFailed(errorMessage: String) {
        // Tells the user the download failed before opening the online fallback.
        Toast.makeText(NoticeDetailActivity.resolveContext(activity), R.string.downloading_failed_try_again, Toast.LENGTH_SHORT).show()
        val intent = Intent(NoticeDetailActivity.resolveContext(activity), PdfViewerActivity::class.java)
        // The viewer gets the attachment's URL, not a local path; a file other than a PDF opens in the web view.
        if (attachment.url?.substringBefore('?')?.endsWith(".pdf", true) != true) intent.setClass(NoticeDetailActivity.resolveContext(activity), WebViewActivity::class.java).putExtra(WebViewActivity.EXTRA_URL, attachment.url)
        // PARAM_DOC_URL is added whichever activity was chosen.
        intent.putExtra("PARAM_DOC_URL", attachment.url)
        NoticeDetailActivity.resolveContext(activity).startActivity(intent)
    }

}
