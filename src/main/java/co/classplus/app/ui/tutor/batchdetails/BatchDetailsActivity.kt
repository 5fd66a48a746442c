/*
 * Shows one batch: a header with its code and timings, toolbar actions for owners and co-owners,
 * and tabs whose fragments are shown and hidden rather than replaced. onCreate reads the passed
 * batch and observes viewModel.details. Each SUCCESS runs showDetails, which refreshes the batch
 * and co-owner settings, rebuilds the timings, tabs and toolbar actions, and then posts a
 * BatchEvent on the app's Rx bus. The tab factories read batch and coownerSettings when they run,
 * so the tabs must be built after these fields are set.
 */
package co.classplus.app.ui.tutor.batchdetails

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.batch.tests.RennoLixFragment
import app.batchdetails.BatchTimingAdapter
import app.common.ResourceStatus
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.base.BatchBaseModel
import co.classplus.app.data.model.batch.BatchDetailsResponse
import co.classplus.app.data.model.batch.list.BatchCoownerSettings
import co.classplus.app.data.model.batch.overview.Timing
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BaseActivity
import co.rios.vmkev.R
import com.google.android.material.tabs.TabLayout
import de.BatchTimingView
import ui.BatchEvent
import batch.settings.BatchSettingsActivity
import co.classplus.app.ui.tutor.batchdetails.homework.selectStudent.SelectHomeworkStudentActivity

/**
 * One batch (param_batch_details): its code and class timings, and its tabs (tests, …). The
 * batch's details load first; the first tab is then made for the loaded batch and a BatchEvent
 * tells it to load its data (a tab made later, on its first selection, loads on its own).
 */
class BatchDetailsActivity : BaseActivity(), RennoLixFragment.OnBatchActionListener, BatchTimingView,
    app.freeresources.ui.StudyMaterialFragment.FragmentListener {

    /**
     * Injected in onCreate, before any use of isTutor or details.
     */
    lateinit var viewModel: BatchesViewModel
    /**
     * Starts as the passed batch and is replaced by the server's copy once details load.
     */
    var batch: BatchBaseModel? = null
        private set
    /**
     * Null until details load; a non-null value also lets a co-owner see the toolbar actions.
     */
    var coownerSettings: BatchCoownerSettings? = null
        private set
    private val timings = ArrayList<Timing>()
    private lateinit var tabLayout: TabLayout

    /** A tab of the screen: key, title and its fragment for the loaded batch. */
    class Tab(val key: String, val title: String, val create: () -> Fragment)

    /** The screen's tabs in order; each area adds its line. */
    private fun tabs(): List<Tab> = listOfNotNull(
        Tab(TAB_TESTS, getString(R.string.tests)) { RennoLixFragment.newInstance(batch, coownerSettings) },
        Tab(TAB_STUDY_MATERIAL, getString(R.string.study_material)) { app.freeresources.ui.StudyMaterialFragment.newInstance(batch, coownerSettings, false, 0) },
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_batch_details)
        getActivityComponent().inject(this)
        batch = intent.getParcelableExtra(PARAM_BATCH_DETAILS)
        findViewById<Toolbar>(R.id.toolbar).title = batch?.name
        tabLayout = findViewById(R.id.tab_layout)
        findViewById<RecyclerView>(R.id.rv_timings).layoutManager = LinearLayoutManager(this)
        findViewById<View>(R.id.btn_attendance).setOnClickListener { attendance.AttendanceActivity.open(this, batch, viewModel.isTutor()) }
        // Homework is offered only to tutors; for others the button is hidden.
        findViewById<View>(R.id.btn_homework).apply { visibility = if (viewModel.isTutor()) View.VISIBLE else View.GONE }.setOnClickListener { app.homework.ui.HomeworkListActivity.open(this, batch) }
        viewModel.details.observe(this) { resource ->
            when (resource.status) {
                ResourceStatus.LOADING -> showLoading()
                ResourceStatus.ERROR -> {
                    hideLoading()
                    // Retry repeats the same load; the server's message is shown when the error is
                    // a RetrofitException.
                    showRetry((resource.error as? RetrofitException)?.getErrorMessage()) { viewModel.loadDetails(batch?.batchCode) }
                }
                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    resource.data?.let { showDetails(it) }
                }
            }
        }
        // A value already held, as after a rotation, is delivered again to the new observer
        // instead of being loaded again.
        if (viewModel.details.value == null) viewModel.loadDetails(batch?.batchCode)
    }

    private fun showDetails(details: BatchDetailsResponse.BatchDetails) {
        // A response without a batch keeps the one already held.
        batch = details.batch ?: batch
        coownerSettings = details.coownerSettings
        findViewById<TextView>(R.id.tv_batch_code).text = getString(R.string.batch_code_x, batch?.batchCode)
        timings.clear()
        timings.addAll(details.timings)
        findViewById<View>(R.id.tv_timings_title).visibility = if (timings.isEmpty()) View.GONE else View.VISIBLE
        findViewById<RecyclerView>(R.id.rv_timings).adapter =
            BatchTimingAdapter(this, timings, 0, viewModel.isOwner(batch)).apply { setListener(this@BatchDetailsActivity) }
        // Tabs are built before the event is posted, and showTab commits at once, so the first
        // tab's fragment exists when the BatchEvent is sent.
        showTabs()
        showBatchActions()
        (application as ClassplusApplication).getRxBus().send(BatchEvent())
    }

    private fun showTabs() {
        val tabs = tabs()
        // The listener is added back only after the tabs, so the automatic selection of the first
        // added tab does not call showTab; the final step shows the first tab exactly once.
        tabLayout.clearOnTabSelectedListeners()
        tabLayout.removeAllTabs()
        tabs.forEach { tabLayout.addTab(tabLayout.newTab().setText(it.title).setTag(it)) }
        // A single tab needs no tab bar.
        tabLayout.visibility = if (tabs.size > 1) View.VISIBLE else View.GONE
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showTab(tab.tag as Tab)
            override fun onTabUnselected(tab: TabLayout.Tab) = Unit
            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        })
        tabs.firstOrNull()?.let { showTab(it) }
    }

    /** Shows the tab's fragment (made on first use) and hides the others. */
    private fun showTab(tab: Tab) {
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        // Every other fragment in the manager is hidden, matched by tag.
        manager.fragments.filter { it.tag != tab.key }.forEach { transaction.hide(it) }
        val fragment = manager.findFragmentByTag(tab.key)
        // Fragments are made once and kept, so a tab keeps its state when left and reopened, and a
        // reload of details does not recreate them.
        if (fragment == null) transaction.add(R.id.fl_tab_content, tab.create(), tab.key) else transaction.show(fragment)
        transaction.commitNow()
    }

    /** Opens the tab with the given key, if the screen has it. */
    fun selectTab(key: String): Boolean {
        // Looks the key up among the tab tags. Returns false when no tab has it, for example
        // before details have loaded and the tab bar is still empty.
        val index = (0 until tabLayout.tabCount).firstOrNull { (tabLayout.getTabAt(it)?.tag as Tab).key == key } ?: return false
        tabLayout.getTabAt(index)?.select()
        return true
    }

    override fun onAddStudentsRequested() {
        // Without a students tab, the user gets only a toast.
        if (!selectTab(TAB_STUDENTS)) showToastRes(R.string.screen_not_available)
    }

    override fun isAddStudentsEnabled() = viewModel.isTutor()

    override fun onTimingClicked(position: Int) {
        val timing = timings.getOrNull(position) ?: return
        // A tap outside the current timings is ignored; otherwise the toast joins the formatted
        // day and start time with a space.
        showToast(getString(R.string.timing_x, timing.subjectName,
            "${app.constants.CountFormatter.formatDay(this, timing.day)} ${app.constants.CountFormatter.formatTime(timing.start)}"))
    }

    /** Closes the screen when the batch was deleted from its settings. */
    private val settingsLauncher = registerForActivityResult(androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult()) {
        // Registered as a property so that it exists before the activity starts, as the result API
        // requires.
        if (it.resultCode == BatchSettingsActivity.RESULT_BATCH_DELETED) finish()
    }

    /** The owner's and co-owners' toolbar actions: the batch's settings and picking its students. */
    private fun showBatchActions() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.menu.clear()
        // When the user is neither owner nor co-owner, the menu stays empty.
        if (!viewModel.isOwner(batch) && coownerSettings == null) return
        toolbar.menu.add(0, R.id.action_batch_settings, 0, R.string.batch_settings)
        toolbar.menu.add(0, R.id.action_select_students, 0, R.string.select_students)
        // Any item other than settings opens student selection.
        toolbar.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.action_batch_settings) settingsLauncher.launch(android.content.Intent(this, BatchSettingsActivity::class.java)
                .putExtra(BatchSettingsActivity.PARAM_BATCH_CODE, batch?.batchCode))
            else startActivity(android.content.Intent(this, SelectHomeworkStudentActivity::class.java)
                .putExtra(SelectHomeworkStudentActivity.PARAM_BATCH_CODE, batch?.batchCode))
            true
        }
    }

    // The study-material tab: the batch's tutor edits it.
    override fun canEditBatch() = viewModel.isTutor()

    /**
     * Filter and data changes from the study-material tab need nothing here.
     */
    override fun setFilterApplied(isFilterApplied: Boolean) = Unit

    override fun onDataChanged() = Unit

    companion object {
        const val PARAM_BATCH_DETAILS = "param_batch_details"
        const val TAB_TESTS = "tests"
        const val TAB_STUDENTS = "students"
        const val TAB_STUDY_MATERIAL = "study_material"
    }
}
