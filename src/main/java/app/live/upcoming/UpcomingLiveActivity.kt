/*
 * Lists the user's upcoming and live classes in a carousel and, on demand, in a bottom sheet, and
 * routes taps on either to joining, editing or an options menu. onCreate builds both adapters,
 * attaches the carousel and fetches the list once. The answer fills the `classes` list, and each
 * adapter gets its own copy of it. Both adapters call back into this activity through two listener
 * interfaces, and every handler ends in join(), edit() or openMenu(). The sheet is rebuilt on each
 * "View all" tap but always shows the same sheetAdapter.
 */
package app.live.upcoming

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.constants.Constants
import app.extensions.isYes
import app.livesession.LiveSessionActivity
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.videostore.overview.live.UpcomingLiveModel
import co.rios.vmkev.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import io.reactivex.disposables.CompositeDisposable

/**
 * The upcoming and live classes: a carousel ([UpcomingLiveAdapter]) and, from "View all", a sheet of
 * all of them grouped by day ([UpcomingLiveAdapter2]). A live class is joined from either; a tutor
 * edits a scheduled one.
 */
class UpcomingLiveActivity : AppCompatActivity(), UpcomingLiveAdapter.UpcomingLiveListener,
    UpcomingLiveAdapter2.SheetLiveListener {

    private val app get() = application as ClassplusApplication
    /**
     * Holds the list request so that onDestroy can dispose it and an answer that arrives later is
     * not delivered to a destroyed screen.
     */
    private val disposables = CompositeDisposable()
    lateinit var carouselAdapter: UpcomingLiveAdapter
    lateinit var sheetAdapter: UpcomingLiveAdapter2
    var sheet: BottomSheetDialog? = null
        private set
    var menuDialog: AlertDialog? = null
        private set
    /**
     * The last fetched list; each adapter is handed a fresh ArrayList copy of it, so the two never
     * share one list object.
     */
    private val classes = ArrayList<UpcomingLiveModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upcoming_live)
        val userType = app.dataManager.getUserType()
        // The tutor flag is worked out once here and passed to both adapters alongside the raw
        // user type.
        val tutor = userType == Constants.UserRole.TUTOR.value
        carouselAdapter = UpcomingLiveAdapter(this, this, userType, tutor, lifecycleScope)
        sheetAdapter = UpcomingLiveAdapter2(this, userType, tutor)
        findViewById<ViewPager>(R.id.vp_upcoming_live).adapter = carouselAdapter
        findViewById<View>(R.id.btn_view_all).setOnClickListener { openSheet() }
        load()
    }

    private fun load() {
        // Asks for PAGE_SIZE (20) classes from offset 0; no later page is ever requested, so at
        // most this first page is shown.
        disposables.add(app.dataManager.getLiveSessions(0, PAGE_SIZE)
            .subscribeOn(app.schedulerProvider.io()).observeOn(app.schedulerProvider.ui())
            .subscribe({ answer ->
                val list = Gson().fromJson(answer.getAsJsonObject("data").getAsJsonArray("list"), Array<UpcomingLiveModel>::class.java)
                // Cleared before filling so that a reload replaces the list rather than appending
                // to it.
                classes.clear()
                classes.addAll(list)
                carouselAdapter.updateList(true, false, ArrayList(classes))
                sheetAdapter.updateList(true, ArrayList(classes))
                // The empty label shows only when the server returned no classes; a failed request
                // leaves the label as it was and shows a toast instead.
                findViewById<View>(R.id.tv_empty).visibility = if (classes.isEmpty()) View.VISIBLE else View.GONE
            }, { e -> Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show() }))
    }

    private fun openSheet() {
        // Inflated without a parent because the dialog, not this activity's layout, hosts the
        // view.
        val view = LayoutInflater.from(this).inflate(R.layout.sheet_upcoming_live, null)
        view.findViewById<RecyclerView>(R.id.rv_upcoming_sheet).adapter = sheetAdapter
        // Each tap creates a new dialog and overwrites `sheet`; the earlier dialog is not reused.
        sheet = BottomSheetDialog(this).apply {
            setContentView(view)
            show()
        }
    }

    private fun join(model: UpcomingLiveModel) {
        // A class with a null id is ignored, because there is nothing to open.
        model.id?.let { startActivity(LiveSessionActivity.intent(this, it)) }
    }

    private fun edit(model: UpcomingLiveModel) {
        startActivity(Intent(this, LiveClassEditActivity::class.java)
            .putExtra(LiveClassEditActivity.EXTRA_ID, model.id).putExtra(LiveClassEditActivity.EXTRA_TITLE, model.title))
    }

    /** The class's options: edit while it may be edited, join once it is live. */
    private fun openMenu(model: UpcomingLiveModel) {
        // A class whose scheduleTime is null counts as Long.MAX_VALUE, so it is never treated as
        // started. For example, with scheduleTime 1000 and a clock of 2000 it has started; with
        // 3000 it has not.
        val started = (model.scheduleTime ?: Long.MAX_VALUE) <= System.currentTimeMillis()
        val options = ArrayList<Pair<String, () -> Unit>>()
        // Edit is offered only before the start and only when canEdit is yes, and join only after
        // the start. Editing and joining therefore never appear together.
        if (model.upcomingDotMenu?.canEdit.isYes() && !started) options += getString(R.string.live_edit_class) to { edit(model) }
        if (started) options += getString(R.string.live_join_class) to { join(model) }
        // `which` indexes `options` in the order they were added, so the labels and actions stay
        // paired.
        menuDialog = AlertDialog.Builder(this).setTitle(model.title)
            .setItems(options.map { it.first }.toTypedArray()) { _, which -> options[which].second() }
            .show()
    }

    /**
     * Taps from the carousel and from the sheet end up in the same three actions: a menu tap opens
     * openMenu, a go-live or item tap joins, and an edit tap edits.
     */
    override fun onMenuClicked(model: UpcomingLiveModel, position: Int) = openMenu(model)

    override fun onGoLiveClicked(model: UpcomingLiveModel, position: Int) = join(model)

    override fun onEditClicked(model: UpcomingLiveModel, position: Int) = edit(model)

    override fun onItemClick(upcomingLiveModel: UpcomingLiveModel, position: Int) = join(upcomingLiveModel)

    override fun onEditClick(upcomingLiveModel: UpcomingLiveModel, position: Int) = edit(upcomingLiveModel)

    override fun onOpenMenu(view: View, upcomingLiveModel: UpcomingLiveModel, position: Int) = openMenu(upcomingLiveModel)

    override fun onDestroy() {
        // Disposed before super.onDestroy so that no pending answer touches the views afterwards.
        disposables.dispose()
        super.onDestroy()
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
