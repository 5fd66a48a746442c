/*
 * Shows one list that switches between four modes: all topics, one topic's items, one content
 * type's items, or the offline items. The chosen mode and its topic or type are kept in fields, so
 * refreshContent can rebuild the same view. Buttons and row taps set the mode and call
 * refreshContent. The first three modes ask the presenter, which answers through showAllContent,
 * showContent or showContentByType, while the offline mode reads the offline manager directly.
 * Every answer becomes a list of Row objects that showRows inflates into the linear layout.
 */
package app.content

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import app.constants.AttachmentFactory
import app.constants.Constants
import app.content.presenter.ContentPresenter
import app.content.presenter.ContentView
import co.classplus.app.ClassplusApplication
import co.classplus.app.ui.base.BaseActivity
import co.rios.vmkev.R
import model.ContentItem
import model.ContentTopic
import java.io.File

/**
 * Study content: all topics, a topic's items, the items of a type, and the items kept on the
 * device for offline use. Opening an item marks it viewed and downloads its file to open it; a
 * tutor can delete a topic's item; "Download all" keeps every item on the device.
 */
class ContentActivity : BaseActivity(), ContentView {

    /**
     * Set by the injection in onCreate, attached to this view right after that, and detached in
     * onDestroy.
     */
    lateinit var presenter: ContentPresenter<ContentView>

    private lateinit var tvTitle: TextView
    private lateinit var llItems: LinearLayout

    /** What the list shows: all topics, a topic's items, a type's items or the offline items. */
    private enum class Mode { TOPICS, TOPIC, TYPE, OFFLINE }

    /**
     * Starts on the topic list; only refreshContent branches on it, and each mode reads its own
     * fields below.
     */
    private var mode = Mode.TOPICS
    /**
     * topicId and topicName are set when a topic row is tapped; topicId feeds TOPIC reloads and
     * item deletes, and topicName becomes the title.
     */
    private var topicId: String? = null
    private var topicName: String? = null
    /**
     * type and typeLabel are set only by showType and are read only by TYPE reloads.
     */
    private var type = 0
    private var typeLabel: String? = null

    /**
     * Fetched from the application on each use; when it is null the offline list shows empty.
     */
    private val offlineManager get() = (application as ClassplusApplication).getOfflineManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content)
        // Injection has to come before presenter.onAttach, because presenter is lateinit and unset
        // until then.
        getActivityComponent().inject(this)
        presenter.onAttach(this)
        tvTitle = findViewById(R.id.tv_title)
        llItems = findViewById(R.id.ll_items)
        findViewById<Button>(R.id.btn_topics).setOnClickListener { mode = Mode.TOPICS; refreshContent() }
        findViewById<Button>(R.id.btn_videos).setOnClickListener { showType(Constants.ContentType.VIDEO.value, R.string.content_videos) }
        findViewById<Button>(R.id.btn_documents).setOnClickListener { showType(Constants.ContentType.DOCUMENT.value, R.string.content_documents) }
        findViewById<Button>(R.id.btn_offline).setOnClickListener { mode = Mode.OFFLINE; refreshContent() }
        // Passes true only while the offline list is on screen.
        findViewById<Button>(R.id.btn_download_all).setOnClickListener {
            presenter.startDownload(offlineManager, mode == Mode.OFFLINE)
        }
        // The first load shows all topics, because mode starts at TOPICS.
        refreshContent()
    }

    /**
     * The label is resolved from resources once here, so later reloads of this mode keep the same
     * title.
     */
    private fun showType(type: Int, label: Int) {
        mode = Mode.TYPE
        this.type = type
        typeLabel = getString(label)
        refreshContent()
    }

    /**
     * Reloads whichever mode is current; the presenter also calls it through ContentView after
     * content has been kept for offline use.
     */
    override fun refreshContent() {
        when (mode) {
            Mode.TOPICS -> presenter.loadAllContent()
            Mode.TOPIC -> presenter.loadContent(topicId)
            Mode.TYPE -> presenter.loadContentByType(type, typeLabel)
            Mode.OFFLINE -> {
                tvTitle.setText(R.string.content_offline)
                // Offline rows open the stored file at the item's local path directly, with no
                // download and no delete button.
                showRows(offlineManager?.getContent().orEmpty().map { item ->
                    Row(item.title.orEmpty(), { AttachmentFactory.openFile(this, File(item.localPath!!)) })
                })
            }
        }
    }

    override fun showAllContent(topicList: ArrayList<ContentTopic>) {
        tvTitle.setText(R.string.content_topics)
        // Each topic row shows the topic's name and content count, and tapping it stores the topic
        // and reloads in TOPIC mode.
        showRows(topicList.map { topic ->
            Row(getString(R.string.content_topic_with_count, topic.name, topic.contentCount), {
                mode = Mode.TOPIC
                topicId = topic.id
                topicName = topic.name
                refreshContent()
            })
        })
    }

    override fun showContent(contentList: ArrayList<ContentItem>) {
        // The title is the name of the topic tapped last.
        tvTitle.text = topicName
        // Only a tutor may delete, as the server allows.
        val tutor = presenter.dataManager.getUserType() == Constants.UserRole.TUTOR.value
        // Tutors get a delete action on every row; it passes the current topicId along, and an
        // item without an id does nothing when deleted.
        showRows(contentList.map { item ->
            Row(itemText(item), { open(item) }, if (tutor) { { item.getId()?.let { presenter.deleteItem(it, topicId) } } } else null)
        })
    }

    override fun showContentByType(contentList: ArrayList<ContentItem>, label: String?) {
        tvTitle.text = label
        // Type lists never get a delete action, whatever the user's role.
        showRows(contentList.map { item -> Row(itemText(item), { open(item) }) })
    }

    /**
     * A viewed item shows its title inside the content_viewed string; an unviewed one shows the
     * bare title, or an empty text when the title is null.
     */
    private fun itemText(item: ContentItem) =
        if (item.viewedAt == null) item.title.orEmpty() else getString(R.string.content_viewed, item.title)

    /**
     * Marks the item viewed first, then starts the presenter's download of its file with a retry
     * count of 0.
     */
    private fun open(item: ContentItem) {
        presenter.markAsViewed(item)
        presenter.loadWithRetry(item.getId(), item.fileUrl, 0)
    }

    override fun showErrorMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * One line of the list; whether the delete button shows depends only on onDelete being
     * non-null.
     */
    private class Row(val text: String, val onOpen: () -> Unit, val onDelete: (() -> Unit)? = null)

    private fun showRows(rows: List<Row>) {
        /**
         * Old lines are removed first, so each call replaces the whole list.
         */
        llItems.removeAllViews()
        /**
         * The empty text shows only when there are no rows.
         */
        findViewById<View>(R.id.tv_empty).visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
        rows.forEach { row ->
            val line = layoutInflater.inflate(R.layout.item_content, llItems, false)
            line.findViewById<TextView>(R.id.tv_name).apply {
                text = row.text
                setOnClickListener { row.onOpen() }
            }
            line.findViewById<Button>(R.id.btn_delete).apply {
                // Rows without a delete action hide the button, and the click listener below does
                // nothing for them.
                visibility = if (row.onDelete == null) View.GONE else View.VISIBLE
                setOnClickListener { row.onDelete?.invoke() }
            }
            llItems.addView(line)
        }
    }

    override fun onDestroy() {
        // Detaches the presenter before the activity's own teardown runs.
        presenter.onDetach()
        super.onDestroy()
    }
}
