/*
 * Shows a student's tests for one batch: the dashboard result fills the batch list and picks a
 * batch, and that triggers a test load whose results are split into offline and online lists. The
 * text of sortText doubles as the current sort mode, so the chart and the RecyclerView adapter are
 * both driven by comparing that text with the two sort strings. A popup menu switches the label, a
 * swipe refresh reloads the dashboard, and a selector activity returns a new batch through
 * onActivityResult. The presenter is injected and attached in onCreateView and released in
 * onDestroy.
 */
package rennolix

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu

import androidx.recyclerview.widget.LinearLayoutManager

import co.classplus.app.data.model.base.BatchBaseModel
import co.classplus.app.data.model.student.dashboard.StudentBatchTest
import co.classplus.app.data.model.student.dashboard.StudentDashboard
import co.classplus.app.ui.common.utils.singleitemselector.SelectSingleItemActivity
import co.rios.vmkev.R

import base.BaseFragment
import chart.PerformanceChart

import javax.inject.Inject

import app.constants.Constants
import app.constants.CountFormatter

import databinding.FragmentBatchTestsBinding

import views.ViewUtils

class RennoLixFragment : BaseFragment(), RennoLixView {

    private lateinit var binding: FragmentBatchTestsBinding

    @Inject
    lateinit var presenter: RennoLixMvpPresenter<RennoLixView>

    /**
     * Current batch; stays null until showDashboard sees a non-empty batch list or the selector
     * returns a choice, and is kept across dashboard reloads.
     */
    private var selectedBatch: BatchBaseModel? = null
    private var adapter: TestsAdapter? = null
    private var sortMenu: PopupMenu? = null

    private var performanceChart: PerformanceChart? = null

    /**
     * Both test lists are created in setupSortMenu and refilled on each load; while they are null,
     * the ?. calls in onTestsLoaded and splitTests do nothing.
     */
    private var onlineTests: ArrayList<StudentBatchTest>? = null
    private var offlineTests: ArrayList<StudentBatchTest>? = null

    /**
     * Copy of the last dashboard's batches, passed to the batch selector; it is cleared on each
     * dashboard so stale batches are dropped.
     */
    private val batches = ArrayList<BatchBaseModel>()

    companion object {

        // Attaches an empty Bundle, so the TO_PERFORM_API_WORK flag read in onAttach and
        // setupViews falls back to false for instances made here.
        fun newInstance(): RennoLixFragment {
            val args = Bundle()
            val fragment = RennoLixFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (arguments != null) {
            toPerformApiWork = requireArguments().getBoolean("TO_PERFORM_API_WORK", false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentBatchTestsBinding.inflate(inflater, container, false)
        setupView(binding.root)
        return binding.root
    }

    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }

    override fun retryLoad() {
        fetchDashboard()
        enableRefresh(true)
    }

    /**
     * Drives both the base progress indicator and the swipe spinner, so isIdle reports false while
     * a request is in flight.
     */
    override fun showLoading() {
        showProgress()
        binding.swipeRefresh.isRefreshing = true
    }

    override fun hideLoading() {
        hideProgress()
        binding.swipeRefresh.isRefreshing = false
    }

    private fun setupView(view: View) {
        // Injection must come before presenter.onAttach, because presenter is a lateinit field
        // that the component fills.
        activityComponent.inject(this)
        presenter.onAttach(this)
        initViews(view as ViewGroup)
    }

    private fun setupSortMenu() {
        if (offlineTests == null)
            offlineTests = ArrayList()

        if (onlineTests == null)
            onlineTests = ArrayList()

        // Offline is the initial sort mode; every later mode check compares against this label's
        // text.
        binding.sortText.setText(R.string.sort_by_offline)

        // The !! throws if the fragment is not attached to an activity.
        sortMenu = PopupMenu(activity!!, binding.sortLayout)
        sortMenu?.menuInflater?.inflate(R.menu.menu_test_sort, sortMenu?.menu)

        sortMenu?.setOnMenuItemClickListener { onSortItemSelected(it) }
    }

    override fun setupViews(view: View) {
        ViewUtils.setVisible(binding.rvTests, false)
        ViewUtils.setVisible(binding.tvEmpty, false)
        ViewUtils.setVisible(binding.ivEmpty, false)
        ViewUtils.setVisible(binding.btnBatch, false)
        ViewUtils.setVisible(binding.lcPerformance, false)

        // Starts empty; onTestsLoaded later hands it whichever list the sort label selects.
        adapter = TestsAdapter(ArrayList(), activity, presenter)

        binding.rvTests.layoutManager = LinearLayoutManager(activity)
        binding.rvTests.adapter = adapter

        binding.swipeRefresh.setOnRefreshListener { onRefreshRequested() }

        setupSortMenu()

        setupClickListeners()

        arguments?.let {
            toPerformApiWork = it.getBoolean("TO_PERFORM_API_WORK", false)
        }
    }

    private fun setupClickListeners() {
        binding.sortLayout.setOnClickListener { onSortClick(it) }
        binding.btnBatch.setOnClickListener { onBatchClick(it) }
    }

    private fun onSortClick(view: View) {
        showSortMenu()
    }

    private fun onBatchClick(view: View) {
        openBatchSelector()
    }

    private fun onRefreshRequested() {
        // isIdle is true only while the spinner is stopped; the swipe gesture starts the spinner
        // before this runs, so a user swipe fetches, while a call made with the spinner stopped
        // does nothing.
        if (!isIdle()) {
            fetchDashboard()
        }
    }

    override fun showDashboard(dashboard: StudentDashboard?) {
        // A null dashboard sets the text to null, which clears the count.
        binding.tvTotalTests.text = dashboard?.let { CountFormatter.format(it.totalTests) }

        batches.clear()
        dashboard?.batchList?.let { batches.addAll(it) }
        // The batch button appears only when there is at least one batch to choose from.
        ViewUtils.setVisible(binding.btnBatch, batches.size > 0)

        updateSelectedBatch()
    }

    override fun onTestsLoaded(list: ArrayList<StudentBatchTest>?) {
        // Previous results are cleared first, so a reload replaces the old tests instead of
        // appending to them.
        offlineTests?.clear()
        onlineTests?.clear()
        // An empty list is treated like null: the list and chart are hidden, and the empty image
        // and text are shown.
        val hasTests = list != null && list.size > 0
        ViewUtils.setVisible(binding.rvTests, hasTests)
        ViewUtils.setVisible(binding.lcPerformance, hasTests)
        ViewUtils.setVisible(binding.tvEmpty, !hasTests)
        ViewUtils.setVisible(binding.ivEmpty, !hasTests)

        if (list != null && list.size > 0) {
            splitTests(list)
            updatePerformanceChart()

            refreshSortedList()

        } else {
            binding.lcPerformance.clear()
            adapter?.updateList(ArrayList())
        }
    }

    private fun splitTests(list: ArrayList<StudentBatchTest>) {
        for (item in list) {
            // Anything not equal to the Offline mode value, including a null testType, goes to the
            // online list.
            if (item.testType == Constants.TestMode.Offline.value) {
                offlineTests?.add(item)
            } else {
                onlineTests?.add(item)
            }
        }
    }

    private fun updateSelectedBatch() {

        // An existing selection is kept; otherwise the first batch is chosen, and with no batches
        // the method returns before any test load.
        if (selectedBatch == null) {
            if (batches.size > 0) selectedBatch = batches[0]
            else return
        }
        binding.tvBatchName.text = selectedBatch?.name

        presenter.loadBatchTests(selectedBatch?.batchCode)
    }

    private fun fetchDashboard() {
        // Online and logged in loads the dashboard; online but logged out only stops the spinner;
        // with no network, loadDashboard still runs.
        if (presenter.isNetworkAvailable()) {
            if (presenter.isLoggedIn()) {
                presenter.loadDashboard()
            } else {
                binding.swipeRefresh.isRefreshing = false
            }
        } else {
            presenter.loadDashboard()
        }
    }

    private fun showSortMenu() {
        sortMenu?.show()
    }

    private fun onSortItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.sort_option_online -> {
                // Picking the mode already shown returns early and skips a redundant chart and
                // list rebuild; true marks the click as handled, and the false at the end lets
                // unknown items pass on.
                if (binding.sortText.text == getString(R.string.sort_by_online)) return true
                binding.sortText.setText(R.string.sort_by_online)
                updatePerformanceChart()
                refreshSortedList()
                return true
            }
            R.id.sort_option_offline -> {
                if (binding.sortText.text == getString(R.string.sort_by_offline)) return true
                binding.sortText.setText(R.string.sort_by_offline)
                updatePerformanceChart()
                refreshSortedList()
                return true
            }
        }
        return false
    }

    private fun refreshSortedList() {
        // If the label matches neither string, the adapter keeps its current list.
        if (binding.sortText.text == getString(R.string.sort_by_online)) {
            adapter?.updateList(onlineTests)
        } else if (binding.sortText.text == getString(R.string.sort_by_offline)) {
            adapter?.updateList(offlineTests)
        }
    }

    private fun updatePerformanceChart() {
        // Created once on first use, bound to the lcPerformance view, and reused afterwards.
        if (performanceChart == null) performanceChart = PerformanceChart(requireContext(), binding.lcPerformance)

        if (binding.sortText.text == getString(R.string.sort_by_online)) {

            // An empty or null list clears the chart, so the previous mode's data does not stay on
            // it.
            if (onlineTests != null) {
                if (onlineTests!!.size > 0) {
                    performanceChart?.update(onlineTests!!)
                }
                else {
                    performanceChart?.clear()
                }
            } else {
                performanceChart?.clear()
            }

        } else if (binding.sortText.text == getString(R.string.sort_by_offline)) {

            if (offlineTests != null) {
                if (offlineTests!!.size > 0) performanceChart?.update(offlineTests!!)
                else {
                    performanceChart?.clear()
                }
            }
        }
    }

    private fun openBatchSelector() {
        // With no batches there is nothing to choose from, so the selector is not opened.
        if (batches.size <= 0) return

        val intent = Intent(activity, SelectSingleItemActivity::class.java)
        intent.putParcelableArrayListExtra("param_selectable_list", batches)
        if (selectedBatch != null) {
            // The same param_selected_item key carries the choice back in onActivityResult.
            intent.putExtra("param_selected_item", selectedBatch)
        }

        // Request code 123 is what onActivityResult matches to recognise this result.
        startActivityForResult(intent, 123)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // result of the batch selection started in openBatchSelector
            123 -> {
                // A cancelled selection leaves the current batch and its tests unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    selectedBatch = data?.getParcelableExtra("param_selected_item")
                    binding.tvBatchName.text = selectedBatch?.name

                    presenter.loadBatchTests(selectedBatch?.batchCode)
                }
            }
        }
    }

    /**
     * True when the swipe spinner is not running; onRefreshRequested acts on the inverse.
     */
    override fun isIdle() = if (binding.swipeRefresh != null) !binding.swipeRefresh.isRefreshing else false
}
