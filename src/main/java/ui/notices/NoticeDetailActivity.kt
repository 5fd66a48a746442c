/*
 * Shows one notice fetched by id and lists its attachments as rows that can be tapped. onCreate
 * reads the id, fetches the notice off the main thread, and fills in the title, the description
 * and the rows. A tap downloads that attachment into the cache and reports the outcome through a
 * DownloadListener. All requests share one CompositeDisposable, which is cleared on destroy.
 */
package ui.notices

import android.content.Context
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import app.constants.DeeplinkHandler
import co.classplus.app.data.model.notices.history.Attachment
import co.classplus.app.data.model.notices.history.NoticeHistoryItem
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BaseActivity
import co.rios.vmkev.R
import data.DataManager
import download.DownloadListener
import io.reactivex.disposables.CompositeDisposable
import yi.SchedulerProvider
import java.io.File

/**
 * A notice with its attachments (the notice's id comes as the deeplink's parameter); tapping an
 * attachment downloads it and opens it.
 */
class NoticeDetailActivity : BaseActivity() {

    lateinit var dataManager: DataManager
    lateinit var schedulerProvider: SchedulerProvider
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notice_detail)
        // Injection must come before dataManager and schedulerProvider are read; both are lateinit
        // and would throw if used earlier.
        getActivityComponent().inject(this)
        // A missing or non-numeric id closes the screen before any request starts.
        val noticeId = intent.getStringExtra(DeeplinkHandler.EXTRA_PARAM_ONE)?.toIntOrNull() ?: return finish()
        showLoading()
        disposables.add(dataManager.getNotice(dataManager.getAccessToken(), noticeId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ hideLoading(); showNotice(it) }, {
                hideLoading()
                // Only a RetrofitException yields a message; any other failure passes null to
                // showError.
                showError((it as? RetrofitException)?.getErrorMessage())
            }))
    }

    private fun showNotice(notice: NoticeHistoryItem) {
        findViewById<TextView>(R.id.tv_title).text = notice.title
        findViewById<TextView>(R.id.tv_description).text = notice.description
        val list = findViewById<LinearLayout>(R.id.ll_attachments)
        notice.attachments.forEach { attachment ->
            val row = layoutInflater.inflate(R.layout.item_attachment, list, false) as TextView
            row.text = attachment.fileName
            row.setOnClickListener { download(attachment, DownloadCallback(this, attachment)) }
            list.addView(row)
        }
    }

    /** Downloads the attachment into the app's cache and tells [listener] how it ended. */
    private fun download(attachment: Attachment, listener: DownloadListener) {
        // An attachment without a url fails at once, and no loading is shown.
        val url = attachment.url ?: return listener.onDownloadFailed(getString(R.string.downloading_failed_try_again))
        showLoading()
        // The cached file is named from the attachment id plus the url's last path segment without
        // its query; for example, id 7 and …/files/a.pdf?sig=1 give notices/7-a.pdf.
        val target = File(cacheDir, "notices/${attachment.id}-${url.substringBefore('?').substringAfterLast('/')}")
        disposables.add(dataManager.downloadFile(url, target)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ hideLoading(); listener.onDownloadSucceeded(it.path) }, {
                hideLoading()
                listener.onDownloadFailed(it.message.orEmpty())
            }))
    }

    override fun onDestroy() {
        // Clearing disposes the pending requests, so their callbacks can't run against a destroyed
        // activity.
        disposables.clear()
        super.onDestroy()
    }

    companion object {
        /** The context that DownloadCallback opens files and screens from. */
        @JvmStatic
        fun resolveContext(activity: NoticeDetailActivity): Context = activity
    }
}
