/*
 * Shows a student's assignments in a swipe-to-refresh list and lets the user narrow them with a
 * bottom-sheet filter of batches, courses, a date range and test types. The presenter loads the
 * data and calls back into the AssignmentListView methods here, which fill the adapter and switch
 * between the list and an empty state. Filter state exists twice: the sheet's controls and
 * selection adapters hold draft picks, while selectedBatchIds, selectedCourseIds, selectedTypeIds
 * and selectedDateRangeId hold what Apply committed and what requests send. Show and dismiss
 * listeners copy parts of the applied state back into the controls. onViewCreated must inject the
 * presenter and build activeFilters before the sheet sections are set up.
 */
package app.ui.assignment

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import co.classplus.app.data.model.studentprofile.Assignment.AssignmentModel
import co.classplus.app.data.model.studentprofile.MetaData
import co.classplus.app.data.model.studentprofile.SubTabFilter
import co.classplus.app.data.model.studentprofile.Tab
import co.classplus.app.data.model.studentprofile.batch.BatchProgressModel
import co.classplus.app.data.model.studentprofile.course.CourseModel
import co.classplus.app.ui.common.bottomSheet.MyBottomSheetDTO
import co.rios.vmkev.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import databinding.AssignmentListBinding
import datepicker.DatePickerDialogFragment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import javax.inject.Inject
import app.constants.Constants
import app.constants.CountFormatter
import app.constants.DateUtils2
import app.constants.DeeplinkHandler
import app.constants.ErrorLogger

/**
 * Implements AssignmentListView so the presenter can push results here, and AssignmentItemListener
 * so row taps reach onAssignmentClicked.
 */
class AssignmentListFragment : BaseFragment(),
    AssignmentListView, AssignmentAdapter.AssignmentItemListener {

    /**
     * Field-injected by injectDependencies; reading it before onViewCreated has run throws,
     * because the lateinit is still unset.
     */
    @Inject
    lateinit var presenter: AssignmentPresenter<AssignmentListView>

    /**
     * Set in onCreateView; every binding access assumes the view has been created.
     */
    private lateinit var binding: AssignmentListBinding
    /**
     * Created in onViewCreated after the tab check, so with no tab it stays null and every ?. call
     * on it does nothing.
     */
    private var assignmentAdapter: AssignmentAdapter? = null
    /**
     * Draft batch and course picks live in these adapters until Apply copies them into the applied
     * id sets.
     */
    private var batchSelectionAdapter: SelectionAdapter? = null
    private var courseSelectionAdapter: SelectionAdapter? = null
    private var timeRangeGroup: RadioGroup? = null
    /**
     * Built by initFilterSheet, so restoreFilterSections must run before showFilterSheet or any
     * listener that uses it.
     */
    private lateinit var filterBottomSheet: BottomSheetDialog
    private var filterView: View? = null
    private var dateContainer: LinearLayout? = null
    private var batchesRecycler: RecyclerView? = null
    private var coursesRecycler: RecyclerView? = null
    private var batchesViewMore: TextView? = null
    private var coursesViewMore: TextView? = null
    private var batchesCountView: TextView? = null
    private var coursesCountView: TextView? = null
    private var heading: TextView? = null
    private var applyBtn: Button? = null
    private var closeBtn: ImageView? = null
    private var clearAllBtn: Button? = null
    private var testTypeGroup: LinearLayout? = null
    /**
     * Tracks whether the batch list is fully selected and drives the batch select-all label.
     */
    private var allSelected: Boolean = false
    /**
     * Status codes passed to the presenter by loadAssignments and loadPendingAssignments.
     */
    private val STATUS_SUBMITTED=2
    private val STATUS_PENDING=3
    /**
     * Stays true until the presenter reports the end of the list; onRefresh shows the empty state
     * only after that.
     */
    private var isFirstLoad: Boolean = true
    /**
     * Shared by the preset ranges and the custom pickers; the end picker's minimum date is read
     * from startCalendar.
     */
    private var startCalendar: Calendar? = null
    private var endCalendar: Calendar? = null
    private var dateFormat: SimpleDateFormat? = null
    /**
     * Bounds sent with filtered requests; null means no bound on that side. The preset ranges set
     * only startDate.
     */
    private var startDate: String? = null
    private var endDate: String? = null
    /** The range the custom pickers last applied, put back when the custom option is checked again. */
    private var customStartDate: String? = null
    private var customEndDate: String? = null
    private var offlineTestCheckBox: CheckBox? = null
    private var onlineTestCheckBox: CheckBox? = null
    /**
     * Applied filter sets, sent by fetchFilteredAssignments; onApplyFilters fills them from the
     * sheet's draft picks.
     */
    private val selectedBatchIds = HashSet<Int>()
    private val selectedCourseIds = HashSet<Int>()
    private val selectedTypeIds = HashSet<Int>()
    /**
     * Keys name the sheet sections the tab offers (Date, Test, Batches, Course); only the presence
     * of a key is read.
     */
    private var activeFilters: HashMap<String, Int>? = null
    /**
     * Set by Clear all and consumed by onApplyFilters, so clearing changes the applied sets only
     * once Apply is pressed.
     */
    private var isFilterPendingReset = false
    private var filtersApplied = false
    /**
     * Draft test-mode picks in the open sheet; selectedTypeIds holds the applied ones.
     */
    private var typeSelection = HashSet<Int>()
    private val batchSnapshot = HashSet<Int>()
    private val courseSnapshot = HashSet<Int>()
    /**
     * Course counterpart of allSelected, used for the course select-all label.
     */
    private var coursesAllSelected: Boolean = false
    // The applied date range of this tab.
    private var selectedDateRangeId = 0
    /**
     * shouldRefresh lives in the companion, so one value is shared by every instance of this
     * fragment.
     */
    companion object {
        var shouldRefresh = false
        /**
         * Packs the metadata as a Parcelable and the tab as a Gson JSON string into the arguments,
         * under the BaseFragment argument keys.
         */
        fun newInstance(metaData: MetaData?, tab: Tab): AssignmentListFragment {
            val fragment = AssignmentListFragment()
            val bundle = Bundle()
            bundle.putParcelable(BaseFragment.argumentKeys.metaDataKey(), metaData)
            bundle.putString(BaseFragment.argumentKeys.tabKey(), Gson().toJson(tab, Tab::class.java))
            fragment.arguments = bundle
            return fragment
        }
    }

    @SuppressLint("SetTextI18n")
    override fun showAssignments(assignments: ArrayList<AssignmentModel>) {
        setEmptyTabVisibility(true)
        assignmentAdapter?.addAssignments(assignments)
    }

    /**
     * Requests the tab's assignments for this user, falling back to -1 when there is no metadata;
     * getTab()!! throws if the tab is missing. Marking the data loaded stops onViewCreated from
     * repeating the request.
     */
    override fun refreshAssignments() {
        val studentData = getMetaData()
        presenter.fetchAssignments(
            studentData?.getUserId() ?: -1,
            getTab()!!.getTabCategory()
        )
        setDataLoaded(true)
    }

    /**
     * Filtered results go to setAssignments rather than being appended with addAssignments.
     */
    override fun showFilteredAssignments(assignments: ArrayList<AssignmentModel>) {
        setEmptyTabVisibility(true)
        assignmentAdapter?.setAssignments(assignments)
    }

    /**
     * The View more link shows only with more than five batches: six shows it, five hides it. Each
     * batch becomes a MyBottomSheetDTO of name and id, and a batch with a null name throws at the
     * !!.
     */
    override fun showBatches(batches: ArrayList<BatchProgressModel>) {
        batchesViewMore?.visibility =
            if (batches.size > 5) View.VISIBLE else View.GONE
        batchesViewMore?.text = getString(R.string.view_more)
        val uiBatches = batches.map {
                MyBottomSheetDTO(
                    it.getName()!!,
                    null,
                    it.getBatchId()
                )
        }
        batchSelectionAdapter?.setItems(uiBatches)
        // Re-runs the batch setup, which makes the batch section visible and re-wires its
        // listeners and the sheet's show listener, even when the tab declared no batch filter.
        initBatchesFilter()
    }

    /**
     * Same mapping as showBatches, but the course section's visibility and listeners are left as
     * initCoursesFilter set them.
     */
    override fun showCourses(courses: ArrayList<CourseModel>) {
        coursesViewMore?.visibility = if (courses.size > 5) View.VISIBLE else View.GONE
        coursesViewMore?.text = getString(R.string.view_more)
        val uiCourses = courses.map {
            MyBottomSheetDTO(
                it.getName()!!,
                null,
                it.getId()
            )
        }
        courseSelectionAdapter?.setItems(uiCourses)
    }

    /**
     * Guarded so the refresh indicator is switched only when its state differs.
     */
    override fun showRefreshing() {
        if(!binding.swipeRefreshLayout.isRefreshing) binding.swipeRefreshLayout.isRefreshing = true
    }

    override fun hideRefreshing() {
        if (binding.swipeRefreshLayout.isRefreshing)
            binding.swipeRefreshLayout.isRefreshing = false
    }

    /**
     * Called when no more assignments will come: ends the first-load phase, shows the empty state
     * (which keeps the list visible while filters are active) and drops the adapter's loader row.
     */
    override fun onAssignmentsEnd() {
        isFirstLoad = false
        setEmptyTabVisibility(false)
        assignmentAdapter?.removeLoader()
    }

    /**
     * Only assignments with a deeplink react to a tap; the link is handed to DeeplinkHandler.
     */
    override fun onAssignmentClicked(assignmentModel: AssignmentModel) {
        assignmentModel.getDeeplink()?.let {
            DeeplinkHandler.handleDeeplink(requireContext(), it
            )
        }
    }

    /**
     * Order matters: the presenter must be injected and attached before any fetch, and
     * activeFilters must exist before registerFilters and restoreFilterSections dereference it.
     * Without a tab the method stops before any adapter is created.
     */
    override fun onViewCreated(view: View) {
        injectDependencies()
        if (getTab() == null) return
        binding.swipeRefreshLayout.setOnRefreshListener { onRefresh() }
        batchSelectionAdapter = SelectionAdapter()
        courseSelectionAdapter = SelectionAdapter()
        activeFilters = HashMap()
        getTab()?.getFilters()?.let { registerFilters(it) }
        if (getTab()?.getFilters() == null) setAdapterLoading(
            false)
        // Builds the sheet and sets up only the sections registerFilters found.
        restoreFilterSections()
        startCalendar = Calendar.getInstance()
        endCalendar = Calendar.getInstance()
        // Bounds are formatted with DateUtils2.DATE_PATTERN in the device's default locale.
        dateFormat = SimpleDateFormat(DateUtils2.DATE_PATTERN, Locale.getDefault())
        // The lambda passed in lets the adapter open the filter sheet.
        assignmentAdapter = AssignmentAdapter { showFilterSheet() }
        assignmentAdapter?.setListener(this)
        binding.rvAssignments.layoutManager =
            LinearLayoutManager(requireContext())
        binding.rvAssignments.adapter = assignmentAdapter
        // Fetches only when the tab is visible and nothing has loaded yet; refreshAssignments then
        // marks the data loaded.
        if (isFragmentVisible && !isDataLoaded()) refreshAssignments()
        setAdapterLoading(false)
        // Separate requests for submitted and pending assignments, each with its own status code.
        loadAssignments()
        loadPendingAssignments()
    }

    /**
     * Must run before the presenter is used; attachView registers this fragment to receive the
     * callbacks above.
     */
    private fun injectDependencies() {
        getFragmentComponent().inject(this)
        presenter.attachView(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = AssignmentListBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Pull-to-refresh refetches the tab, then wipes both the sheet's controls and the applied
     * filter sets, so the list returns unfiltered.
     */
    private fun onRefresh() {
        val studentData = getMetaData()
        presenter.fetchAssignments(
            studentData?.getUserId() ?: -1,
            getTab()!!.getTabCategory()
        )
        clearFilterSelections()
        resetFilters()
        shouldRefresh = true
        setAdapterLoading(false)
        // The empty state is shown here only once an earlier load has reached its end.
        if (!isFirstLoad) setEmptyTabVisibility(false)
    }

    private fun loadAssignments() {
        val studentData = getMetaData()
        presenter.loadAssignments(studentData?.getUserId()?: -1 , STATUS_SUBMITTED)
    }

    private fun loadPendingAssignments() {
        val studentData = getMetaData()
        presenter.loadPendingAssignments(studentData?.getUserId()?: -1 , STATUS_PENDING)
    }

    private fun setAdapterLoading(loading: Boolean) {
        assignmentAdapter?.setLoading(loading)
    }

    /**
     * With nothing applied the date bounds are nulled, so the request carries no range;
     * hasActiveFilters also updates the adapter's loading flag on the way.
     */
    private fun onFilterChanged() {
        if (!hasActiveFilters()) {
            endDate = null
            startDate = null
        }
        fetchFilteredAssignments()
    }

    /**
     * Sends the applied sets and the current bounds; the user id falls back to -1 without
     * metadata.
     */
    private fun fetchFilteredAssignments() {
        val studentData = getMetaData()
        presenter.fetchFilteredAssignments(
            studentData?.getUserId()?: -1,
            getTab()!!.getTabCategory(),
            selectedBatchIds,
            selectedCourseIds,
            startDate,
            endDate,
            selectedTypeIds
        )
    }

    /**
     * Maps filter key prefixes to sheet sections: dateRange adds Date, testType adds Test,
     * batchIdColl adds Batches, courses adds Course. For keys dateRange_x and courses, only the
     * Date and Course sections are set up. A repeated key just stores 1 again; a null key throws
     * at the !!.
     */
    private fun registerFilters(filters: ArrayList<SubTabFilter>) {
        // An empty list registers no sections and clears the loading flag.
        if (filters.isEmpty()) {
            setAdapterLoading(false)
            return
        }
        filters.forEach { filter ->
            if (filter.getKey()?.startsWith("dateRange")!!) {
                activeFilters?.set("Date", 1)
            }
            if (filter.getKey()?.startsWith("testType")!!) {
                activeFilters?.set("Test", 1)
            }
            if (filter.getKey()?.startsWith("batchIdColl")!!) {
                activeFilters?.set("Batches", 1)
            }
            if (filter.getKey()?.startsWith("courses")!!) {
                activeFilters?.set("Course", 1)
            }
        }
    }

    /**
     * This returns the date range id to 0, which hasActiveFilters treats as no date filter. The
     * bounds stay as the time group's listener last set them, so a range picked after Clear all
     * is still sent.
     */
    private fun resetFilters() {
        selectedCourseIds.clear()
        selectedBatchIds.clear()
        selectedTypeIds.clear()
        selectedDateRangeId = 0
        isFilterPendingReset = false
    }

    /**
     * Resets only the sheet's controls, not the applied sets. Setting isChecked to false fires the
     * checked-change listeners, which drop the modes from typeSelection, and clearCheck reports -1
     * to onTimeRangeChanged, which clears both date bounds.
     */
    private fun clearFilterSelections() {
        batchSelectionAdapter?.clearSelection()
        courseSelectionAdapter?.clearSelection()
        offlineTestCheckBox?.isChecked = false
        offlineTestCheckBox?.isSelected = false
        onlineTestCheckBox?.isChecked = false
        onlineTestCheckBox?.isSelected = false
        // A failure while clearing the radio group is logged instead of thrown.
        try {
            timeRangeGroup?.clearCheck()
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    /**
     * Sections are set up in the order Course, Date, Batches, Test; since the course and batch
     * setups each replace the sheet's show listener, with both present the batch one is kept.
     */
    private fun restoreFilterSections() {
        initFilterSheet()
        if (activeFilters?.containsKey("Course")!!) initCoursesFilter()
        if (activeFilters?.containsKey("Date")!!) initDateFilter()
        if (activeFilters?.containsKey("Batches")!!) initBatchesFilter()
        if (activeFilters?.containsKey("Test")!!) setTestTypeVisibility()
    }

    private fun trackEvent(event: String) {
        // Only reads the user id; the event itself is not reported.
        val studentData = getMetaData()
        studentData?.getUserId()
    }

    /**
     * True when any applied set is non-empty or a stored range id is above 0, so -1 from an
     * unchecked group counts as no range. Besides answering, it sets the adapter's loading flag to
     * the result.
     */
    private fun hasActiveFilters(): Boolean {
        return if (selectedBatchIds.size > 0 || selectedDateRangeId > 0 || selectedCourseIds.size > 0 || selectedTypeIds.size > 0) {
            setAdapterLoading(true)
            true
        } else {
            setAdapterLoading(false)
            false
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setEmptyTabVisibility(hasContent: Boolean) {
        if (hasContent) {
            binding.rvAssignments.visibility = View.VISIBLE
            binding.layoutEmpty.root.visibility = View.GONE
        } else {
            binding.layoutEmpty.root.visibility = View.VISIBLE
            binding.rvAssignments.visibility = if (hasActiveFilters()) View.VISIBLE else View.GONE
            if (!hasActiveFilters()) {
                binding.layoutEmpty.ivEmpty.setImageDrawable(
                    ErrorLogger.getDrawable(
                        R.drawable.empty_state_drawable,
                        context
                    )
                )
                if (presenter.isTutor()) {
                    binding.layoutEmpty.tvEmpty.text =
                        getMetaData()?.getName() + getString(R.string.has_not_sumitted_any_assignment)
                    binding.layoutEmpty.tvEmpty.text =
                        getMetaData()?.getName() + getString(R.string.has_not_assigned_assignment)
                } else {
                    if (presenter.isParent()) {
                        binding.layoutEmpty.tvEmpty.text = getString(R.string.your_ward_has_not_assigned_assignment)
                    } else {
                        binding.layoutEmpty.tvEmpty.text = getString(R.string.studentnotSubmittedAssignment)
                        binding.layoutEmpty.tvEmpty.text = getString(R.string.studentnotSubmittedAssignments)

                    }

                }
            } else {
                binding.layoutEmpty.tvEmpty.text = getString(R.string.your_filters_returned_no_results)
                binding.layoutEmpty.ivEmpty.setImageDrawable(
                    ErrorLogger.getDrawable(
                        R.drawable.filtered_empty_state,
                        context
                    )
                )
            }
        }
    }

    /**
     * Opening the sheet runs whichever show listener was installed last.
     */
    private fun showFilterSheet() {
        trackEvent("ProfileAssignmentFilterClick")
        filterBottomSheet.show()
    }

    /**
     * First step of a custom range: the picker opens on today and allows no later date; a pick is
     * stored in startCalendar and the end picker opens with the same button id.
     */
    private fun showStartDatePicker(checkedId: Int) {
        val dialog = DatePickerDialogFragment()
        dialog.setHeading(getString(R.string.start_date))
        val calendar = Calendar.getInstance()
        dialog.setDate(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        // 0L is the epoch, so any past date can be picked.
        dialog.setMinDate(0L)
        dialog.setMaxDate(System.currentTimeMillis())
        dialog.setOnDateSetListener(
            object : DatePickerDialogFragment.OnDateSetListener {
                override fun onDateSet(year: Int, month: Int, dayOfMonth: Int) {
                    startCalendar?.set(Calendar.YEAR, year)
                    startCalendar?.set(Calendar.MONTH, month)
                    startCalendar?.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    showEndDatePicker(checkedId)
                }
            })
        dialog.show(fragmentManager!!, DatePickerDialogFragment.TAG)
    }

    /**
     * End dates are limited to between the picked start and today. Setting one formats both
     * bounds, saves them as the custom range, stores the custom button id and fetches at once,
     * without Apply, using the applied batch, course and type sets.
     */
    private fun showEndDatePicker(checkedId: Int) {
        val dialog = DatePickerDialogFragment()
        dialog.setHeading(getString(R.string.end_date))
        val calendar = Calendar.getInstance()
        dialog.setDate(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        dialog.setMinDate(startCalendar!!.timeInMillis)
        dialog.setMaxDate(System.currentTimeMillis())
        dialog.setOnDateSetListener(
            object : DatePickerDialogFragment.OnDateSetListener {
                override fun onDateSet(year: Int, month: Int, dayOfMonth: Int) {
                    endCalendar?.set(Calendar.YEAR, year)
                    endCalendar?.set(Calendar.MONTH, month)
                    endCalendar?.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    startDate = dateFormat?.format(startCalendar?.time)
                    endDate = dateFormat?.format(endCalendar?.time)
                    customStartDate = startDate
                    customEndDate = endDate
                    // Storing the id makes the dismiss and show listeners re-check the custom
                    // button later.
                    selectedDateRangeId = checkedId
                    setAdapterLoading(true)
                    fetchFilteredAssignments()
                }
            })
        dialog.show(fragmentManager!!, DatePickerDialogFragment.TAG)
    }

    @SuppressLint("SetTextI18n", "InflateParams")
    private fun initBatchesFilter() {
        filterView?.findViewById<LinearLayout>(R.id.batches_layout)!!.visibility = View.VISIBLE
        val batchesCheckAll = filterView?.findViewById<TextView>(R.id.tv_select_all)
        batchesCheckAll?.setOnClickListener {
            // allSelected serves the batch list; the course list has its own. The adapter call is
            // posted to this thread's looper, so it runs after the click handler returns.
            if (allSelected) {
                Handler().post {
                    batchSelectionAdapter?.deselectAll()
                }
                batchesCheckAll.text = getString(R.string.select_all)
                allSelected = false
            } else {
                Handler().post {
                    batchSelectionAdapter?.selectAll()
                }
                batchesCheckAll.text = getString(R.string.deselect_all)
                allSelected = true
            }
        }
        // The adapter reports select-all state and counts; keeping allSelected in step lets the
        // label follow manual picks too.
        batchSelectionAdapter?.setSelectionListener(object : SelectionAdapter.SelectionListener {
            override fun onAllSelected(allSelected: Boolean) {
                this@AssignmentListFragment.allSelected = allSelected
                if (allSelected) {
                    batchesCheckAll?.text = getString(R.string.unselect_all)
                } else {
                    batchesCheckAll?.text = getString(R.string.select_all)
                }
            }

            override fun onSelectionCountChanged(selectedItems: Int) {
                batchesCountView?.text =
                    CountFormatter.formatBatchCount(requireContext(), selectedItems)
            }
        })
        batchesRecycler = filterView?.findViewById(R.id.rv_Batches)
        batchesRecycler?.isNestedScrollingEnabled = false
        batchesRecycler?.adapter = batchSelectionAdapter
        // The label flips by comparing its text to the literal VIEW MORE, and the adapter toggles
        // either way.
        batchesViewMore = filterView?.findViewById<TextView>(R.id.tv_view_more_less)!!
        batchesViewMore!!.setOnClickListener {
            if (batchesViewMore!!.text.toString() == "VIEW MORE") {
                batchesViewMore?.text = getString(R.string.view_less)
            } else {
                batchesViewMore?.text = getString(R.string.view_more)
            }
            batchSelectionAdapter?.toggleViewMore()
        }
        // Replaces the sheet's earlier show listener; restores the applied batch selection.
        filterBottomSheet.setOnShowListener {
            // On each show: the label follows allSelected, the adapter's picks are replaced by the
            // applied selectedBatchIds, an expanded list is collapsed, the radio group is
            // re-checked to the applied range and the count shows the applied size.
            if (allSelected) {
                batchesCheckAll?.text = getString(R.string.deselect_all)
            } else {
                batchesCheckAll?.text = getString(R.string.select_all)
            }
            batchSelectionAdapter?.clearSelection()
            batchSelectionAdapter?.setSelectedIds(selectedBatchIds)
            if (batchSelectionAdapter?.isViewMoreExpanded()!!) {
                batchSelectionAdapter?.toggleViewMore()
            }
            try {
                timeRangeGroup?.check(selectedDateRangeId)
            } catch (e: Exception) {
                ErrorLogger.logException(e)
            }
            batchesViewMore?.text = getString(R.string.view_more)
            batchesCountView?.text =
                CountFormatter.formatBatchCount(requireContext(), selectedBatchIds.size)
        }
        // Same close action that initFilterSheet sets.
        closeBtn?.setOnClickListener { view: View? -> filterBottomSheet.dismiss() }
    }

    @SuppressLint("SetTextI18n")
    private fun initCoursesFilter() {
        filterView?.findViewById<LinearLayout>(R.id.courses_layout)!!.visibility = View.VISIBLE
        // If the select-all view is absent, only the list, count and View more link are wired.
        val coursesCheckAll = filterView?.findViewById<TextView>(R.id.tv_courses_select_all)
        if (coursesCheckAll != null) {
            coursesCheckAll.setOnClickListener {
                if (coursesAllSelected) {
                    Handler().post {
                        courseSelectionAdapter?.deselectAll()
                    }
                    coursesCheckAll.text = getString(R.string.select_all)
                    coursesAllSelected = false
                } else {
                    Handler().post {
                        courseSelectionAdapter?.selectAll()
                    }
                    coursesCheckAll.text = getString(R.string.deselect_all)
                    coursesAllSelected = true
                }
            }
        }
        courseSelectionAdapter?.setSelectionListener(object : SelectionAdapter.SelectionListener {
            override fun onAllSelected(allSelected: Boolean) {
                coursesAllSelected = allSelected
                if (allSelected) {
                    coursesCheckAll?.text = getString(R.string.unselect_all)
                } else {
                    coursesCheckAll?.text = getString(R.string.select_all)
                }
            }

            override fun onSelectionCountChanged(selectedItems: Int) {
                coursesCountView?.text =
                    CountFormatter.formatCourseCount(requireContext(), selectedItems)
            }
        })
        coursesRecycler =
            filterView?.findViewById(R.id.rv_courses)
        coursesRecycler?.isNestedScrollingEnabled = false
        coursesRecycler?.adapter =
            courseSelectionAdapter
        coursesViewMore = filterView?.findViewById<TextView>(R.id.tv_courses_view_more_less)!!
        coursesViewMore!!.setOnClickListener {
            if (coursesViewMore?.text.toString() == "VIEW MORE") {
                coursesViewMore?.text = getString(R.string.view_less)
            } else {
                coursesViewMore?.text = getString(R.string.view_more)
            }
            courseSelectionAdapter?.toggleViewMore()
        }
        // Replaces the sheet's earlier show listener; restores the course selection.
        filterBottomSheet.setOnShowListener {
            // On show, restores the label, the applied course ids, the collapsed list and the
            // count; this listener stays in place only if the batch setup does not run after it.
            if (coursesAllSelected) {
                coursesCheckAll?.text = getString(R.string.deselect_all)
            } else {
                coursesCheckAll?.text = getString(R.string.select_all)
            }
            courseSelectionAdapter?.clearSelection()
            // Course picks are restored from the applied courses, which resetFilters empties.
            courseSelectionAdapter?.setSelectedIds(selectedCourseIds)
            if (courseSelectionAdapter?.isViewMoreExpanded()!!) {
                courseSelectionAdapter?.toggleViewMore()
            }
            coursesViewMore?.text = getString(R.string.view_more)
            coursesCountView?.text =
                CountFormatter.formatCourseCount(requireContext(), selectedCourseIds.size)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initDateFilter() {
        dateContainer?.visibility = View.VISIBLE
        timeRangeGroup?.setOnCheckedChangeListener { group: RadioGroup?, checkedId: Int ->
            onTimeRangeChanged(
                group,
                checkedId
            )
        }
        val oneWeekBtn = filterView?.findViewById<RadioButton>(R.id.radio_btn_one)
        val twoWeeksBtn = filterView?.findViewById<RadioButton>(R.id.radio_btn_two)
        val customBtn = filterView?.findViewById<RadioButton>(R.id.radio_btn_three)
        val oneMonthBtn = filterView?.findViewById<RadioButton>(R.id.radio_btn_1_month)
        val threeMonthBtn = filterView?.findViewById<RadioButton>(R.id.radio_btn_3_months)
        // The sheet heading is set only here, so only tabs with a date section get it.
        heading?.text = getString(R.string.filter)
        oneWeekBtn?.text = getString(R.string.last_7_days)
        twoWeeksBtn?.text = getString(R.string.last_14_days)
        oneMonthBtn?.text = getString(R.string.last_1_month)
        threeMonthBtn?.text = getString(R.string.last_3_months)
        customBtn?.text = getString(R.string.custom_date)
        // Custom opens the start picker and closes the sheet; the dismiss listener then re-checks
        // the applied range, so the bounds follow that range until the end date is set.
        customBtn?.setOnClickListener { view: View ->
            batchSelectionAdapter?.getSelectedIds()?.let { batchSnapshot.addAll(it) }
            showStartDatePicker(view.id)
            filterBottomSheet.dismiss()
        }
        // The stored id is 0 until a range is applied; onTimeRangeChanged treats 0 as no range.
        try {
            timeRangeGroup?.check(selectedDateRangeId)
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    /**
     * Presets count back from now by DAY_OF_YEAR and send only startDate: the 7-day option on day
     * 100 of the year starts on day 93, and on day 3 it rolls back into the previous year.
     * endCalendar is set to now but not formatted, so endDate stays null.
     */
    private fun onTimeRangeChanged(view: RadioGroup?, selectedId: Int) {
        when (selectedId) {
            R.id.radio_btn_1_month -> {
                // Last 30 days
                startCalendar?.timeInMillis = System.currentTimeMillis()
                startCalendar?.add(Calendar.DAY_OF_YEAR, -30)
                endCalendar?.timeInMillis = System.currentTimeMillis()
                startDate = dateFormat?.format(startCalendar?.time)
                endDate = null
            }

            R.id.radio_btn_3_months -> {
                // Last 90 days
                startCalendar?.timeInMillis = System.currentTimeMillis()
                startCalendar?.add(Calendar.DAY_OF_YEAR, -90)
                endCalendar?.timeInMillis = System.currentTimeMillis()
                startDate = dateFormat?.format(startCalendar?.time)
                endDate = null
            }

            R.id.radio_btn_one -> {
                // Last 7 days
                startCalendar?.timeInMillis = System.currentTimeMillis()
                startCalendar?.add(Calendar.DAY_OF_YEAR, -7)
                endCalendar?.timeInMillis = System.currentTimeMillis()
                startDate = dateFormat?.format(startCalendar?.time)
                endDate = null
            }

            R.id.radio_btn_two -> {
                // Last 14 days
                startCalendar?.timeInMillis = System.currentTimeMillis()
                startCalendar?.add(Calendar.DAY_OF_YEAR, -14)
                endCalendar?.timeInMillis = System.currentTimeMillis()
                startDate = dateFormat?.format(startCalendar?.time)
                endDate = null
            }

            // This choice, or none (the applied state put back on dismiss), drops both bounds, so the
            // range is unrestricted.
            R.id.radio_btn_zero, 0, -1 -> {
                startDate = null
                endDate = null
            }

            // Custom reuses the range the pickers last applied; before any pick both are null.
            R.id.radio_btn_three -> {
                startDate = customStartDate
                endDate = customEndDate
            }
        }
    }

    /**
     * Shows the test-type checkboxes; runs only for tabs with a Test filter.
     */
    private fun setTestTypeVisibility() {
        testTypeGroup?.visibility = View.VISIBLE
        // These click listeners edit typeSelection, as the checked-change listeners do. They fire
        // on user taps, not when isChecked is set in code. Apply rebuilds selectedTypeIds from the
        // boxes.
        offlineTestCheckBox?.setOnClickListener { v: View? ->
            if (offlineTestCheckBox?.isChecked!!) {
                typeSelection.add(Constants.TestMode.Offline.value)
            } else {
                typeSelection.remove(Constants.TestMode.Offline.value)
            }
        }
        onlineTestCheckBox?.setOnClickListener { v: View? ->
            if (onlineTestCheckBox?.isChecked!!) {
                typeSelection.add(Constants.TestMode.Online.value)
            } else {
                typeSelection.remove(Constants.TestMode.Online.value)
            }
        }
    }

    /**
     * Inflates the sheet without a parent and creates a new dialog; context!! throws if the
     * fragment is detached. The first show listener expands the sheet fully, but the batch and
     * course setups replace it.
     */
    private fun initFilterSheet() {
        filterView = layoutInflater.inflate(R.layout.layout_bottom_sheet_assignment_filters, null)
        filterBottomSheet = BottomSheetDialog(context!!)
        dateContainer = filterView?.findViewById(R.id.ll_date)
        timeRangeGroup = filterView?.findViewById(R.id.rg_time_group)
        closeBtn = filterView?.findViewById(R.id.iv_close)
        heading = filterView?.findViewById(R.id.tv_heading)
        batchesCountView = filterView?.findViewById(R.id.tv_batches_count)
        coursesCountView = filterView?.findViewById(R.id.tv_Courses_count)
        applyBtn = filterView?.findViewById(R.id.btn_apply_payment_filter)
        clearAllBtn = filterView?.findViewById(R.id.tv_clear_all_button)
        testTypeGroup = filterView?.findViewById(R.id.testTypeHolder)
        offlineTestCheckBox = filterView?.findViewById(R.id.chk_offlinetest)
        onlineTestCheckBox = filterView?.findViewById(R.id.chk_onlinetest)
        filterBottomSheet.setOnShowListener {
            val bottomSheet =
                (it as BottomSheetDialog).findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
            bottomSheet?.let { sheet ->
                val behavior = BottomSheetBehavior.from(sheet)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
        setTestTypeListeners()
        // Clear all resets the controls and marks the reset; the applied sets change only on
        // Apply.
        clearAllBtn?.setOnClickListener { view: View? ->
            isFilterPendingReset = true
            clearFilterSelections()
        }
        closeBtn?.setOnClickListener { view: View? -> filterBottomSheet.dismiss() }
        applyBtn?.setOnClickListener { view: View? -> onApplyFilters() }
        // On any close, including after Apply, the radio group and checkboxes are reset to the
        // applied range and types, so unapplied edits to them are dropped.
        filterBottomSheet.setOnDismissListener {
            try {
                timeRangeGroup?.check(selectedDateRangeId)
            } catch (e: Exception) {
                ErrorLogger.logException(e)
            }
            typeSelection.clear()
            restoreTestTypeChecks()
        }
        // Content is set after all lookups and listeners are wired.
        filterBottomSheet.setContentView(filterView!!)
    }

    /**
     * Rebuilds the draft from the boxes: online checked and offline unchecked gives just the
     * Online value.
     */
    private fun syncTestTypeSelection() {
        typeSelection.clear()
        if (onlineTestCheckBox?.isChecked!!) typeSelection.add(Constants.TestMode.Online.value)
        if (offlineTestCheckBox?.isChecked!!) typeSelection.add(Constants.TestMode.Offline.value)
    }

    /**
     * Checks each box exactly when its mode is in the applied set.
     */
    private fun restoreTestTypeChecks() {
        onlineTestCheckBox?.isChecked = selectedTypeIds.contains(Constants.TestMode.Online.value)
        offlineTestCheckBox?.isChecked = selectedTypeIds.contains(Constants.TestMode.Offline.value)
    }

    /**
     * Order matters: a pending Clear all empties the applied sets first, then types, range and ids
     * are read from the controls, then the fetch runs and the sheet closes. Dismissing last lets
     * the dismiss listener re-check the range just stored.
     */
    private fun onApplyFilters() {
        if (isFilterPendingReset) {
            resetFilters()
        }
        // typeSelection is rebuilt from the checkbox states and then copied into selectedTypeIds,
        // which is the set sent with the request.
        syncTestTypeSelection()
        selectedTypeIds.clear()
        for (type in typeSelection) {
            selectedTypeIds.add(type)
        }
        filtersApplied = true
        // With nothing checked the group returns -1, which hasActiveFilters treats as no range;
        // the !! throws if the group was not found.
        selectedDateRangeId = timeRangeGroup?.checkedRadioButtonId!!
        selectedBatchIds.clear()
        batchSelectionAdapter?.getSelectedIds()?.let { selectedBatchIds.addAll(it) }
        selectedCourseIds.clear()
        courseSelectionAdapter?.getSelectedIds()?.let { selectedCourseIds.addAll(it) }
        // Called for its effect on the adapter's loading flag. With batches 4 and 9 picked and no
        // range or type, it returns true through the batch set, and the request sends ids 4 and 9.
        hasActiveFilters()
        onFilterChanged()
        filterBottomSheet.dismiss()
    }

    /**
     * Unlike the click listeners, these also fire when isChecked is changed in code and the state
     * actually changes, so clearFilterSelections and restoreTestTypeChecks update typeSelection
     * through them.
     */
    private fun setTestTypeListeners() {
        onlineTestCheckBox?.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            if (isChecked) {
                typeSelection.add(Constants.TestMode.Online.value)
            } else {
                typeSelection.remove(Constants.TestMode.Online.value)
            }
        }
        offlineTestCheckBox?.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            if (isChecked) {
                typeSelection.add(Constants.TestMode.Offline.value)
            } else {
                typeSelection.remove(Constants.TestMode.Offline.value)
            }
        }
    }

}
