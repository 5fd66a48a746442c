/*
 * Shows a student's performance list for one profile sub-tab and lets the user narrow it with a
 * bottom-sheet filter of courses, batches, a time range and test types. The sub-tab's filter keys,
 * parsed into filterKeys, decide which sheet sections are built and which option lists are
 * requested from the presenter, which answers through view callbacks such as showCourses,
 * showBatchFilters and showPerformance. Controls in the sheet edit pending state: adapter
 * selections, pendingFilterIds and the checked radio button. Apply copies that state into the
 * selected* sets and selectedRadioId, and fetchPerformance sends those applied values. Dismissing
 * the sheet puts the radio group and test-type boxes back to the applied state, and
 * initialLoadDone records whether a filter-option load or refresh has happened since the last
 * performance request.
 */
package performance

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.student.dashboard.StudentBatchTest
import co.classplus.app.data.model.studentprofile.MetaData
import co.classplus.app.data.model.studentprofile.SubTabFilter
import co.classplus.app.data.model.studentprofile.SubTabs
import co.classplus.app.data.model.studentprofile.Tab
import co.classplus.app.data.model.studentprofile.batch.BatchProgressModel
import co.classplus.app.data.model.studentprofile.course.CourseModel
import co.classplus.app.data.model.studentprofile.performance.PerformanceResponseModel
import co.classplus.app.ui.common.bottomSheet.MyBottomSheetDTO
import co.classplus.app.ui.student.cms.web.CMSWebviewActivity
import co.rios.vmkev.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import fb.BaseFragment
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import javax.inject.Inject
import app.extensions.StringUtils
import app.constants.CommonUtils
import app.constants.Constants
import app.constants.DateTimeUtils
import app.constants.FormatUtils
import rb.DatePickerFragment
import s7.PerformanceFragmentBinding

class PerformanceFragment : BaseFragment(), PerformanceView {

    /**
     * Assigned in injectDependencies; because it is lateinit, any presenter call made before
     * injection throws rather than doing nothing.
     */
    @Inject
    lateinit var presenter: PerformancePresenter<PerformanceView>

    /**
     * Type codes passed unchanged to presenter.fetchCourses and presenter.fetchBatches
     * respectively.
     */
    private val coursesType = 3
    private val batchesType = 2
    /**
     * Date bounds sent by fetchPerformance, as strings in DateTimeUtils.DATE_FORMAT. Preset ranges
     * set only startDate and leave endDate null, and onFilterChanged nulls both when no filter is
     * applied.
     */
    private var startDate: String? = null
    private var endDate: String? = null
    /** The range the custom pickers last applied, put back when the custom option is checked again. */
    private var customStartDate: String? = null
    private var customEndDate: String? = null
    /**
     * Created in setupView with the device's default locale, so the formatted strings follow that
     * locale.
     */
    private var dateFormat: SimpleDateFormat? = null
    private var performanceAdapter: PerformanceAdapter? = null
    private var coursesAdapter: FilterAdapter? = null
    private var batchesAdapter: FilterAdapter? = null

    private var allSelected: Boolean = false
    private var coursesRecycler: RecyclerView? = null
    /**
     * Set of sheet sections, with keys "Date", "Test", "Batches" and "Course", filled by
     * parseFilters; every value stored is 1 and only containsKey is ever read.
     */
    private var filterKeys: HashMap<String, Int>? = null
    private var coursesViewMore: TextView? = null

    private lateinit var binding: PerformanceFragmentBinding

    /**
     * Reused across picks: preset options rewrite both from the current time, while the pickers
     * overwrite only year, month and day, so the time of day from the last write carries over.
     */
    private var startCalendar: Calendar? = null
    private var endCalendar: Calendar? = null
    private val pendingBatchIdsSet = HashSet<Int>()
    private var filterView: View? = null

    private var closeButton: ImageView? = null
    private var coursesCountView: TextView? = null
    private var batchesCountView: TextView? = null
    private var batchesViewMore: TextView? = null
    private var clearButton: Button? = null
    private var headingView: TextView? = null
    private var applyButton: Button? = null
    /**
     * Built in setupFilterBottomSheet via showFilterSections; showFilterSheet, Apply, the close
     * buttons and the custom-date click all touch it and throw if it is accessed before then.
     */
    private lateinit var filterBottomSheet: BottomSheetDialog
    private var timeRadioGroup: RadioGroup? = null
    private var testTypeLayout: LinearLayout? = null
    private var dateLayout: LinearLayout? = null
    private var batchesRecycler: RecyclerView? = null

    private var initialLoad: Boolean = true

    /**
     * Applied test-mode ids. Together with selectedBatchIds, selectedCourseIds and
     * selectedRadioId, this is the state hasActiveFilters checks and fetchPerformance sends.
     */
    private val selectedFilterIds = HashSet<Int>()

    private val selectedBatchIds = HashSet<Int>()

    private val selectedCourseIds = HashSet<Int>()
    /**
     * Unapplied test-mode ids edited by the checkbox listeners; they are rebuilt from the boxes by
     * collectPendingFilters on Apply and emptied on every dismiss.
     */
    private var pendingFilterIds = HashSet<Int>()
    private val appliedIds: HashSet<Int> = HashSet()

    private var onlineCheckBox: CheckBox? = null
    private var offlineCheckBox: CheckBox? = null
    private var practiceCheckBox: CheckBox? = null
    private var subjectiveCheckBox: CheckBox? = null
    /**
     * Set by Clear all and reset by both show listeners, so Apply empties the applied sets first
     * only when Clear all was pressed during the current showing.
     */
    private var filtersCleared = false

    // Set while filter options load or refresh, cleared once performance data is requested
    private var initialLoadDone = false

    /**
     * Injection has to come before onAttach because presenter is lateinit; onCreateView calls this
     * right after inflating the binding.
     */
    fun injectDependencies() {
        getInjector().inject(this)
        presenter.onAttach(this)
    }

    /** The applied time option; 0 means none. */
    private var selectedRadioId: Int = 0

    companion object {
        /**
         * The tab travels as a Gson JSON string, while the metadata and sub-tab go in as
         * parcelables, under the key names BaseFragment declares.
         */
        fun newInstance(data: MetaData?, tab: Tab, subTab: SubTabs): PerformanceFragment {
            val args = Bundle()
            args.putParcelable(BaseFragment.metaDataKey, data)
            args.putString(BaseFragment.tabKey, Gson().toJson(tab, Tab::class.java))
            args.putParcelable(BaseFragment.subTabKey, subTab)
            val fragment = PerformanceFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // binding is lateinit and every view callback reads it, so it is assigned here before
        // anything else can use it.
        binding = PerformanceFragmentBinding.inflate(inflater, container, false)
        injectDependencies()
        return binding.root
    }

    /** Answers that come after the view has gone reach no detached fragment, as in the other profile tabs. */
    override fun onDestroyView() {
        presenter.onDetach()
        super.onDestroyView()
    }

    /**
     * Builds fresh adapters, calendars and the date format, then asks the presenter for filter
     * options. It fills filterKeys from the sub-tab's filters before showFilterSections reads
     * them; running showFilterSections first would build a sheet with no sections.
     */
    override fun setupView(view: View) {
        binding.swipeRefreshLayout.setOnRefreshListener { onRefreshRequested() }
        filterKeys = HashMap()
        coursesAdapter = FilterAdapter()
        batchesAdapter = FilterAdapter()
        startCalendar = Calendar.getInstance()
        endCalendar = Calendar.getInstance()
        dateFormat = SimpleDateFormat(DateTimeUtils.DATE_FORMAT, Locale.getDefault())
        loadFilterOptions()
        subTabs?.filters?.let { parseFilters(it) }
        if (subTabs?.filters == null) setAdapterLoading(false)
        showFilterSections()
    }

    /**
     * Pull-to-refresh clears the sheet controls but leaves the applied sets and selectedRadioId as
     * they were, then reloads filter options; with initialLoadDone set, the next sheet showing
     * starts blank.
     */
    private fun onRefreshRequested() {
        initialLoadDone = true
        resetFilterViews()
        setAdapterLoading(false)
        loadFilterOptions()
    }

    /**
     * Each call creates a new dialog and inflates a new sheet view, so every control field below
     * is reassigned. Listeners are attached before setContentView hands the view to the dialog.
     */
    private fun setupFilterBottomSheet() {
        filterBottomSheet = BottomSheetDialog(requireContext())
        filterView = layoutInflater.inflate(R.layout.layout_bottom_sheet_assignment_filters, null)
        dateLayout = filterView?.findViewById(R.id.ll_date)
        this.timeRadioGroup = filterView?.findViewById(R.id.rg_time_group)
        closeButton = filterView?.findViewById(R.id.iv_close)
        batchesViewMore = filterView?.findViewById(R.id.tv_view_more_less)
        headingView = filterView?.findViewById(R.id.tv_heading)
        batchesCountView = filterView?.findViewById(R.id.tv_batches_count)
        coursesCountView = filterView?.findViewById(R.id.tv_Courses_count)
        applyButton = filterView?.findViewById(R.id.btn_apply_payment_filter)
        clearButton = filterView?.findViewById(R.id.tv_clear_all_button)
        testTypeLayout = filterView?.findViewById(R.id.testTypeHolder)

        offlineCheckBox = filterView?.findViewById(R.id.chk_offlinetest)
        onlineCheckBox = filterView?.findViewById(R.id.chk_onlinetest)
        practiceCheckBox = filterView?.findViewById(R.id.chk_practiceTest)
        subjectiveCheckBox = filterView?.findViewById(R.id.chk_subjectiveTest)

        setupTestTypeListeners()

        clearButton?.setOnClickListener { onClearAllClicked(it) }
        closeButton?.setOnClickListener { onFilterSheetClose(it) }
        applyButton?.setOnClickListener { onApplyFilters(it) }
        filterBottomSheet.setOnDismissListener { onFilterSheetDismissed(it) }
        filterBottomSheet.setOnCancelListener { onFilterSheetCancelled(it) }
        filterBottomSheet.setContentView(filterView!!)
    }

    /**
     * Checked-change listeners run whenever a box's state changes, including programmatic changes
     * from resetFilterViews and syncTestTypeCheckBoxes, so pendingFilterIds follows the boxes
     * either way.
     */
    private fun setupTestTypeListeners() {
        onlineCheckBox?.setOnCheckedChangeListener { button, isChecked ->
            onOnlineChecked(button, isChecked)
        }

        offlineCheckBox?.setOnCheckedChangeListener { button, isChecked ->
            onOfflineChecked(button, isChecked)
        }

        practiceCheckBox?.setOnCheckedChangeListener { button, isChecked ->
            onPracticeChecked(button, isChecked)
        }

        subjectiveCheckBox?.setOnCheckedChangeListener { button, isChecked ->
            onSubjectiveChecked(button, isChecked)
        }
    }

    /**
     * Each box stands for its TestMode value. The same mapping appears in collectPendingFilters,
     * syncTestTypeCheckBoxes and the click handlers.
     */
    private fun onOnlineChecked(button: CompoundButton, isChecked: Boolean) {
        if (isChecked) pendingFilterIds.add(Constants.TestMode.Online.value)
        else pendingFilterIds.remove(Constants.TestMode.Online.value)
    }

    private fun onOfflineChecked(button: CompoundButton, isChecked: Boolean) {
        if (isChecked) pendingFilterIds.add(Constants.TestMode.Offline.value)
        else pendingFilterIds.remove(Constants.TestMode.Offline.value)
    }

    private fun onPracticeChecked(button: CompoundButton, isChecked: Boolean) {
        if (isChecked) pendingFilterIds.add(Constants.TestMode.Practice.value)
        else pendingFilterIds.remove(Constants.TestMode.Practice.value)
    }

    private fun onSubjectiveChecked(button: CompoundButton, isChecked: Boolean) {
        if (isChecked) pendingFilterIds.add(Constants.TestMode.Subjective.value)
        else pendingFilterIds.remove(Constants.TestMode.Subjective.value)
    }

    /**
     * Sets each box from the applied selectedFilterIds. Boxes whose state flips also add or remove
     * their id in pendingFilterIds through the checked-change listeners. Called on dismiss right
     * after pendingFilterIds is emptied.
     */
    fun syncTestTypeCheckBoxes() {
        onlineCheckBox?.isChecked =
            selectedFilterIds.contains(Constants.TestMode.Online.value)
        offlineCheckBox?.isChecked =
            selectedFilterIds.contains(Constants.TestMode.Offline.value)
        practiceCheckBox?.isChecked =
            selectedFilterIds.contains(Constants.TestMode.Practice.value)
        subjectiveCheckBox?.isChecked =
            selectedFilterIds.contains(Constants.TestMode.Subjective.value)
    }

    /**
     * Clears only on-screen choices. Unchecking the boxes runs their listeners, which remove the
     * ids from pendingFilterIds. clearCheck reports -1 to onTimeRangeChanged, which nulls
     * startDate and endDate. The applied sets and selectedRadioId are left untouched.
     */
    private fun resetFilterViews() {
        batchesAdapter?.resetSelection()
        coursesAdapter?.resetSelection()
        offlineCheckBox?.isChecked = false
        offlineCheckBox?.isSelected = false
        onlineCheckBox?.isChecked = false
        onlineCheckBox?.isSelected = false
        practiceCheckBox?.isChecked = false
        practiceCheckBox?.isSelected = false
        subjectiveCheckBox?.isChecked = false
        subjectiveCheckBox?.isSelected = false
        try {
            timeRadioGroup?.clearCheck()
        } catch (e: Exception) {
            CommonUtils.logException(e)
        }
    }

    /**
     * Shows the date section, wires the radio group and the custom option's click handler, and
     * sets the option labels. It then checks the applied selectedRadioId; the default of 0 lands
     * in the case of onTimeRangeChanged that clears both dates.
     */
    @SuppressLint("SetTextI18n")
    private fun setupDateFilters() {
        dateLayout?.visibility = View.VISIBLE
        timeRadioGroup?.setOnCheckedChangeListener { group, checkedId -> onTimeRangeChanged(group, checkedId) }

        val oneWeek = filterView?.findViewById<RadioButton>(R.id.radio_btn_one)
        val twoWeeks = filterView?.findViewById<RadioButton>(R.id.radio_btn_two)
        val custom = filterView?.findViewById<RadioButton>(R.id.radio_btn_three)
        val oneMonth = filterView?.findViewById<RadioButton>(R.id.radio_btn_1_month)
        val threeMonths = filterView?.findViewById<RadioButton>(R.id.radio_btn_3_months)

        headingView?.text = getString(R.string.filter)
        oneWeek?.text = getString(R.string.last_7_days)
        twoWeeks?.text = getString(R.string.last_14_days)
        oneMonth?.text = getString(R.string.last_1_month)
        threeMonths?.text = getString(R.string.last_3_months)
        custom?.text = getString(R.string.custom_date)

        custom?.setOnClickListener { onCustomDateClicked(it) }

        try {
            this.timeRadioGroup?.check(selectedRadioId)
        } catch (e: Exception) {
            CommonUtils.logException(e)
        }
    }


    /**
     * Runs on every radio change, not only on Apply, so startDate and endDate track the option
     * currently checked; dismissal re-checks the applied id to bring them back. Presets subtract
     * whole days from now: one month is 30 days and three months is 90, not calendar months. For
     * the 7-day option, startCalendar becomes now minus 7 days and only startDate is set, leaving
     * the top of the range open.
     */
    private fun onTimeRangeChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.radio_btn_one -> {
                startCalendar?.timeInMillis = System.currentTimeMillis()
                startCalendar?.add(Calendar.DAY_OF_YEAR, -7)
                endCalendar?.timeInMillis = System.currentTimeMillis()
                startDate = dateFormat?.format(startCalendar?.time)
                endDate = null
            }
            R.id.radio_btn_two -> {
                startCalendar?.timeInMillis = System.currentTimeMillis()
                startCalendar?.add(Calendar.DAY_OF_YEAR, -14)
                endCalendar?.timeInMillis = System.currentTimeMillis()
                startDate = dateFormat?.format(startCalendar?.time)
                endDate = null
            }
            R.id.radio_btn_1_month -> {
                startCalendar?.timeInMillis = System.currentTimeMillis()
                startCalendar?.add(Calendar.DAY_OF_YEAR, -30)
                endCalendar?.timeInMillis = System.currentTimeMillis()
                startDate = dateFormat?.format(startCalendar?.time)
                endDate = null
            }
            R.id.radio_btn_3_months -> {
                startCalendar?.timeInMillis = System.currentTimeMillis()
                startCalendar?.add(Calendar.DAY_OF_YEAR, -90)
                endCalendar?.timeInMillis = System.currentTimeMillis()
                startDate = dateFormat?.format(startCalendar?.time)
                endDate = null
            }
            // This option, or none (the applied state put back on dismiss), sends no date bounds at all.
            R.id.radio_btn_zero, 0, -1 -> {
                startDate = null
                endDate = null
            }
            // Both custom values are null until the end picker has been confirmed once, so
            // checking this option before then sends no bounds.
            R.id.radio_btn_three -> {
                startDate = customStartDate
                endDate = customEndDate
            }
        }
    }


    /**
     * Dismissing the sheet runs onFilterSheetDismissed, which re-checks the applied radio id and
     * so undoes this check. The custom option's id is carried through both pickers and stored only
     * in onEndDateSet.
     */
    private fun onCustomDateClicked(v: View) {
        // Keep currently selected batches in sync
        batchesAdapter?.getSelectedIds()?.let { ids ->
            pendingBatchIdsSet.addAll(ids)
        }

        showStartDatePicker(v.id)
        filterBottomSheet.dismiss()
    }

    /**
     * Opens at today and allows any day from the epoch up to now. The parameter shadows the field
     * and is only forwarded to the next step.
     */
    private fun showStartDatePicker(selectedRadioId: Int) {
        val datePicker = DatePickerFragment()
        datePicker.setTitleText(getString(R.string.start_date))
        val now = Calendar.getInstance()
        datePicker.setInitialDate(now[Calendar.YEAR], now[Calendar.MONTH], now[Calendar.DAY_OF_MONTH])
        datePicker.setMinDate(0L)
        datePicker.setMaxDate(System.currentTimeMillis())
        datePicker.setOnDateSetListener { year, monthOfYear, dayOfMonth -> onStartDateSet(selectedRadioId, year, monthOfYear, dayOfMonth) }
        datePicker.show(requireFragmentManager(), DatePickerFragment.TAG)
    }

    /**
     * Only year, month and day are overwritten here. Nothing is applied until the end date is
     * confirmed.
     */
    private fun onStartDateSet(selectedRadioId: Int, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        startCalendar?.set(Calendar.YEAR, year)
        startCalendar?.set(Calendar.MONTH, monthOfYear)
        startCalendar?.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        showEndDatePicker(selectedRadioId)
    }

    /**
     * Opens on the chosen start day and sets that day's millis as the lower bound, with now as the
     * upper bound.
     */
    private fun showEndDatePicker(selectedRadioId: Int) {
        val datePicker = DatePickerFragment()
        datePicker.setTitleText(getString(R.string.end_date))
        datePicker.setInitialDate(startCalendar!!.get(Calendar.YEAR),
            startCalendar!!.get(Calendar.MONTH),
            startCalendar!!.get(Calendar.DAY_OF_MONTH)
        )
        datePicker.setMinDate(startCalendar!!.timeInMillis)
        datePicker.setMaxDate(System.currentTimeMillis())
        datePicker.setOnDateSetListener { year, monthOfYear, dayOfMonth ->
            onEndDateSet(selectedRadioId, year, monthOfYear, dayOfMonth)
        }
        datePicker.show(requireFragmentManager(), DatePickerFragment.TAG)
    }

    /**
     * The chosen range is kept because onFilterChanged finds selectedRadioId above zero (resource
     * ids are positive), so hasActiveFilters returns true and the dates are not nulled before
     * fetching.
     */
    private fun onEndDateSet(selectedRadioId: Int, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        endCalendar?.set(Calendar.YEAR, year)
        endCalendar?.set(Calendar.MONTH, monthOfYear)
        endCalendar?.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        startDate = dateFormat?.format(startCalendar?.time)
        endDate = dateFormat?.format(endCalendar?.time)
        customStartDate = startDate
        customEndDate = endDate
        // Written through this because the parameter of the same name shadows the field. The custom
        // path applies at once, without Apply, using the batch, course and test ids already applied.
        this.selectedRadioId = selectedRadioId
        onFilterChanged()

    }

    /**
     * Commits the sheet: test types come from the boxes via collectPendingFilters, the time option
     * from the radio group, and batches and courses from their adapters. Each applied set is
     * cleared and refilled, not merged. The first hasActiveFilters call only updates the loading
     * flag, and onFilterChanged repeats the check before fetching. The closing dismiss then
     * re-checks the newly applied radio id and resyncs the boxes.
     */
    private fun onApplyFilters(view: View) {
        if (subTabs?.name.equals("Batch test"))
            logAnalyticsEvent("ProfilePerformanceBatchFilterApply")
        else
            logAnalyticsEvent("ProfilePerformanceCourseFilterApply")

        // Clear all emptied only the views; this also empties the applied sets before they are
        // refilled from those cleared views.
        if (filtersCleared) {
            clearAppliedFilters()

        }

        collectPendingFilters()
        selectedFilterIds.clear()
        selectedFilterIds.addAll(pendingFilterIds)

        // Reads -1 when no option is checked, which hasActiveFilters treats as no date filter.
        selectedRadioId = timeRadioGroup?.checkedRadioButtonId!!


        selectedBatchIds.clear()
        batchesAdapter?.getSelectedIds()?.let { selectedBatchIds.addAll(it) }


        selectedCourseIds.clear()
        coursesAdapter?.getSelectedIds()?.let { selectedCourseIds.addAll(it) }

        hasActiveFilters()
        onFilterChanged()

        filterBottomSheet.dismiss()
    }

    private fun collectPendingFilters() {
        pendingFilterIds.clear()
        if (onlineCheckBox?.isChecked == true) pendingFilterIds.add(Constants.TestMode.Online.value)
        if (offlineCheckBox?.isChecked == true) pendingFilterIds.add(Constants.TestMode.Offline.value)
        if (practiceCheckBox?.isChecked == true) pendingFilterIds.add(Constants.TestMode.Practice.value)
        if (subjectiveCheckBox?.isChecked == true) pendingFilterIds.add(Constants.TestMode.Subjective.value)
    }


    /**
     * Resets selectedRadioId to 0, which hasActiveFilters reads as no date filter.
     * selectedCourseIds is not touched here; Apply refills it from the course adapter right after.
     */
    private fun clearAppliedFilters() {
        appliedIds.clear()
        selectedBatchIds.clear()
        selectedFilterIds.clear()
        selectedRadioId = 0
    }

    /**
     * Changes only the views and the flag, so applied filters stay in force until Apply.
     * Dismissing instead re-checks the applied radio id and resyncs the boxes, and the next
     * showing restores adapter selections from the applied sets.
     */
    private fun onClearAllClicked(view: View) {
        if (subTabs?.name.equals("Batch test"))
            logAnalyticsEvent("ProfilePerformanceBatchFilterClear")
        else
            logAnalyticsEvent("ProfilePerformanceCourseFilterClear")

        filtersCleared = true
        resetFilterViews()

    }


    /**
     * The counterpart of showEmptyState, which makes both the empty layout and the recycler
     * visible.
     */
    private fun showContent() {
        binding.emptyStateLayout.root.visibility = View.GONE
        binding.performanceRecycler.visibility = View.VISIBLE
    }


    /**
     * Items are stored even when there is no Batches section. The list UI is rebuilt on each
     * delivery only when filterKeys has Batches.
     */
    override fun showBatchFilters(items: List<MyBottomSheetDTO>) {
        batchesAdapter?.setItems(items)
        if (filterKeys!!.containsKey("Batches"))
            setupBatchesList()
    }

    /**
     * Builds the course section first. View more is shown only above five courses (six shows it,
     * five hides it). Each course becomes a sheet row carrying its name and id; a null name throws
     * at !!.
     */
    override fun showCourses(coursesData: ArrayList<CourseModel>) {
        setupCoursesList()
        coursesViewMore?.visibility =
            if (coursesData.size > 5) View.VISIBLE else View.GONE
        coursesViewMore?.text = getString(R.string.view_more)
        val courseItemList = ArrayList<MyBottomSheetDTO>()
        coursesData.forEach {
            courseItemList.add(MyBottomSheetDTO(it.name!!, null, it.id))
        }

        coursesAdapter?.setItems(courseItemList)
    }

    /**
     * A new adapter is built for every response, so its listeners are attached again and the
     * loading flag starts over. Its callback opens the filter sheet. When initialLoadDone is
     * false, meaning this answers a fetchPerformance with no reload since, hasActiveFilters sets
     * the flag on the new adapter. An empty list clears the adapter and shows the empty state.
     */
    override fun showPerformance(performanceResponseModel: PerformanceResponseModel) {
        showContent()

        performanceAdapter = PerformanceAdapter(context, performanceResponseModel.data.performanceData, subTabs?.id == 2, { id -> showFilterSheet(id) })
        performanceAdapter?.setOnReadyListener(object : PerformanceAdapter.OnReadyListener {})
        performanceAdapter?.setOnTestClickListener(object : PerformanceAdapter.OnTestClickListener {
            // Opens the solution page in CMSWebviewActivity only for online, subjective or
            // practice tests whose solutionUrl passes StringUtils.isValid. Offline tests, a null
            // test and any other type do nothing.
            override fun onTestClicked(studentBatchTest: StudentBatchTest?) {
                val isOffline = studentBatchTest?.testType == Constants.TestMode.Offline.value
                val isOnline = studentBatchTest?.testType == Constants.TestMode.Online.value
                val isSubjective = studentBatchTest?.testType == Constants.TestMode.Subjective.value
                val isPractice = studentBatchTest?.testType == Constants.TestMode.Practice.value

                if (!isOffline && (isOnline || isSubjective || isPractice) &&
                    StringUtils.isValid(studentBatchTest?.solutionUrl)
                ) {
                    startActivity(
                        Intent(requireContext(), CMSWebviewActivity::class.java)
                            .apply {
                                putExtra("PARAM_CMS_URL", studentBatchTest?.solutionUrl)
                            }
                    )
                }

            }

        })
        binding.performanceRecycler.layoutManager = LinearLayoutManager(requireContext())
        binding.performanceRecycler.adapter = performanceAdapter

        if (!initialLoadDone) hasActiveFilters()


        if (performanceResponseModel.data.performanceData.size <= 0) {
            performanceAdapter?.clear()

            showEmptyState()
        }

    }

    /**
     * Which message shows depends on hasActiveFilters, which also sets the loading flag. With no
     * applied filter, the presenter's isParent and isWard checks pick the title, and the parent's
     * version prefixes the profile name. With filters applied, the title asks the user to pull
     * down to refresh and the subtitle is emptied.
     */
    @SuppressLint("SetTextI18n")
    override fun showEmptyState() {
        binding.emptyStateLayout.root.visibility = View.VISIBLE
        binding.performanceRecycler.visibility = View.VISIBLE

        if (!hasActiveFilters()) {
            binding.emptyStateLayout.image.setImageDrawable(
                CommonUtils.getDrawable(R.drawable.empty_performance_tab, context)
            )
            if (presenter.isParent()) {
                binding.emptyStateLayout.title.text =
                    metaData?.name + getString(R.string.has_not_attempted_any_test_yet)
            } else if (presenter.isWard()) {
                binding.emptyStateLayout.title.text =
                    getString(R.string.your_ward_hasnt_attempted_any_test)
            } else {
                binding.emptyStateLayout.title.setText(R.string.student_title_performance_empty_state)
            }
            binding.emptyStateLayout.subtitle.setText(R.string.student_subtitle_performance_empty_state)


        } else {
            binding.emptyStateLayout.title.text =
                getString(R.string.your_filters_returned_no_results_pull_down_refresh)
            binding.emptyStateLayout.subtitle.text = ""
            binding.emptyStateLayout.image.setImageDrawable(
                CommonUtils.getDrawable(R.drawable.filtered_empty_state, context)
            )
        }

    }

    /**
     * Sets View more from the raw batch count, showing it above five, and hands the list back to
     * presenter.onBatchesLoaded.
     */
    override fun showBatchProgress(batches: ArrayList<BatchProgressModel>) {
        batchesViewMore?.visibility = if (batches.size > 5) View.VISIBLE else View.GONE
        batchesViewMore?.text = getString(R.string.view_more)
        presenter.onBatchesLoaded(batches)
    }

    /**
     * These guards, and the matching one in showRefreshing, set the refresh indicator only when it
     * differs from the wanted state.
     */
    override fun hideRefreshing() {
        if (binding.swipeRefreshLayout.isRefreshing) binding.swipeRefreshLayout.isRefreshing = false
    }

    override fun showRefreshing() {
        if (!binding.swipeRefreshLayout.isRefreshing) binding.swipeRefreshLayout.isRefreshing = true
    }

    /**
     * getUserId()!! throws when metaData is null or has no user id; loadBatches behaves the same
     * way.
     */
    private fun loadCourses() {
        presenter.fetchCourses(metaData?.getUserId()!!, coursesType)
    }

    /**
     * The show listener set by whichever of setupCoursesList or setupBatchesList ran last restores
     * the applied selections as the sheet opens.
     */
    fun showFilterSheet(id: Int) {
        logAnalyticsEvent("ProfilePerformanceCourseFilterClick")

        filterBottomSheet.show()
    }

    /**
     * Wires the course section to the shared allSelected flag and to the course count view. It
     * runs on every showCourses call, so its listeners are replaced, not added. A dialog keeps a
     * single show listener, so when batches are also set up, whichever setup ran last decides what
     * runs on show.
     */
    @SuppressLint("SetTextI18n")
    private fun setupCoursesList() {
        val coursesLayout = filterView?.findViewById<LinearLayout>(R.id.courses_layout)
        coursesLayout!!.visibility = View.VISIBLE

        val selectAll = filterView?.findViewById<TextView>(R.id.tv_courses_select_all)
        selectAll?.setOnClickListener { onCoursesSelectAllClicked(selectAll, it) }
        coursesAdapter?.setSelectionListener(object : FilterAdapter.SelectionCallback {
            override fun onAllSelectedChanged(isSelected: Boolean) {
                setAllSelected(isSelected)
                if (isSelected)
                    selectAll?.text = getString(R.string.unselect_all)
                else
                    selectAll?.text = getString(R.string.select_all)
            }

            override fun onCountChanged(count: Int) {
                getCoursesCountView()?.text =
                    FormatUtils.getCoursesCountText(requireContext(), count)
            }
        })
        coursesRecycler = filterView?.findViewById(R.id.rv_courses)
        coursesRecycler?.isNestedScrollingEnabled = false
        coursesRecycler?.adapter = coursesAdapter
        coursesViewMore = filterView?.findViewById(R.id.tv_courses_view_more_less)
        coursesViewMore!!.setOnClickListener { onCoursesViewMoreClicked(it) }

        filterBottomSheet.setOnShowListener { onCoursesDialogShown(selectAll, it) }

    }

    /**
     * Drops unapplied picks from an earlier showing by resetting the adapter to selectedCourseIds,
     * collapses the list and shows the applied count. While initialLoadDone is still set from a
     * load or refresh, resetFilterViews then clears the controls again, so the sheet opens blank
     * even if applied courses exist.
     */
    private fun onCoursesDialogShown(selectAll: TextView?, dialog: DialogInterface?) {
        filtersCleared = false

        coursesAdapter?.let {
            it.resetSelection()
            it.setSelectedIds(selectedCourseIds)
        }

        if (allSelected) {
            selectAll?.text = getString(R.string.unselect_all)
        } else {
            selectAll?.text = getString(R.string.select_all)
        }

        // A list left expanded is collapsed again.
        if (coursesAdapter?.isExpanded()!!) coursesAdapter?.toggleExpanded()
        coursesViewMore?.text = getString(R.string.view_more)

        coursesCountView?.text = FormatUtils.getCoursesCountText(
            requireContext(),
            selectedCourseIds.size
        )

        if (initialLoadDone) resetFilterViews()

    }

    /**
     * The current label is compared with the localized View more string to pick the next label;
     * the adapter's expanded state is then flipped to match.
     */
    private fun onCoursesViewMoreClicked(view: View) {
        if (coursesViewMore?.text.toString()==getString(R.string.view_more))
            coursesViewMore?.text=getString(R.string.view_less)
        else
            coursesViewMore?.text=getString(R.string.view_more)
        coursesAdapter?.toggleExpanded()
    }

    /**
     * The flag and label change at once, while the adapter change is posted to the current
     * thread's looper and runs after this click handler returns. allSelected is the same field the
     * batch toggle reads.
     */
    private fun onCoursesSelectAllClicked(selectAll: TextView, view: View) {
        if (allSelected) {
            Handler().post { deselectAllCourses() }
            selectAll.text = getString(R.string.select_all)
            allSelected = false
        } else {
            Handler().post { selectAllCourses() }
            selectAll.text = getString(R.string.unselect_all)
            allSelected = true
        }

    }

    private fun selectAllCourses() {
        coursesAdapter?.selectAll()
    }

    private fun deselectAllCourses() {
        coursesAdapter?.deselectAll()
    }

    private fun setAllSelected(allSelected: Boolean) {
        this.allSelected = allSelected
    }

    /**
     * Mirrors setupCoursesList for batches, but uses a SelectionListener instance as the callback
     * and rewires the close button to onBatchSheetClose.
     */
    @SuppressLint("SetTextI18n", "InflateParams")
    private fun setupBatchesList() {
        val batchesLayout = filterView?.findViewById<LinearLayout>(R.id.batches_layout)
        batchesLayout!!.visibility = View.VISIBLE

        val selectAll = filterView?.findViewById<TextView>(R.id.tv_select_all)
        filterView?.findViewById<LinearLayout>(R.id.ll_batches_filter)
        selectAll?.setOnClickListener { onBatchesSelectAllClicked(selectAll, it) }
        val callback = SelectionListener(this, selectAll)
        batchesAdapter?.setSelectionListener(callback)
        batchesRecycler = filterView?.findViewById(R.id.rv_Batches)
        batchesRecycler?.isNestedScrollingEnabled = false
        batchesRecycler?.adapter = batchesAdapter
        batchesViewMore = filterView?.findViewById(R.id.tv_view_more_less)
        batchesViewMore!!.setOnClickListener { onBatchesViewMoreClicked(it) }

        filterBottomSheet.setOnShowListener { onBatchFilterShown(selectAll, it) }

        closeButton?.setOnClickListener { onBatchSheetClose(it) }
    }

    private fun onBatchSheetClose(view: View) {
        filterBottomSheet.dismiss()
    }

    /**
     * Like onCoursesDialogShown, with two additions: a fresh SelectionListener is attached for
     * this showing, and the radio group is re-checked to selectedRadioId. That re-check runs
     * onTimeRangeChanged when it changes the check, bringing the dates back in line with the
     * applied option.
     */
    private fun onBatchFilterShown(
        selectAll: TextView?,
        dialog: DialogInterface?
    ) {
        filtersCleared = false

        batchesAdapter?.let {
            it.resetSelection()
            it.setSelectedIds(selectedBatchIds)
            it.setSelectionListener(SelectionListener(this@PerformanceFragment, selectAll))
        }

        if (allSelected) {
            selectAll?.text = getString(R.string.unselect_all)
        } else {
            selectAll?.text = getString(R.string.select_all)
        }

        if (batchesAdapter?.isExpanded()!!) batchesAdapter?.toggleExpanded()

        try {
            timeRadioGroup?.check(selectedRadioId)
        } catch (e: Exception) {
            CommonUtils.logException(e)
        }

        batchesViewMore?.text = getString(R.string.view_more)
        batchesCountView?.text = FormatUtils.getBatchesCountText(
            requireContext(),
            selectedBatchIds.size
        )

        // After a load or refresh, this also clears the radio check made just above, which nulls
        // both dates through the -1 case.
        if (initialLoadDone) resetFilterViews()

    }

    private fun onBatchesViewMoreClicked(view: View) {
        if (batchesViewMore!!.text.toString()==getString(R.string.view_more))
            batchesViewMore?.text=getString(R.string.view_less)
        else
            batchesViewMore?.text=getString(R.string.view_more)
        batchesAdapter?.toggleExpanded()
    }

    /**
     * Same deferred pattern as the course toggle, and it uses the same allSelected flag.
     */
    private fun onBatchesSelectAllClicked(selectAll: TextView, view: View) {
        if (allSelected) {
            Handler().post { deselectAllBatches() }
            selectAll.text = getString(R.string.select_all)
            allSelected = false
        } else {
            Handler().post { selectAllBatches() }
            selectAll.text = getString(R.string.unselect_all)
            allSelected = true
        }

    }

    private fun selectAllBatches() {
        batchesAdapter?.selectAll()
    }

    private fun deselectAllBatches() {
        batchesAdapter?.deselectAll()
    }

    /**
     * Needs filterKeys filled first, and rebuilds the sheet on each call. The course and batch
     * sections appear only once the presenter answers, while the date and test-type sections are
     * shown at once.
     */
    fun showFilterSections() {
        setupFilterBottomSheet()
        if (filterKeys!!.containsKey("Course")) {
            loadCourses()
        }

        if (filterKeys!!.containsKey("Date")) {
            setupDateFilters()

        }
        if (filterKeys!!.containsKey("Batches")) {
            loadBatches()

        }

        if (filterKeys!!.containsKey("Test")) {
            showTestTypeFilters()

        }


    }

    private fun loadBatches() {
        presenter.fetchBatches(metaData?.getUserId()!!, batchesType)
    }

    /**
     * With no applied filter, dates left by an unapplied radio change are dropped, so an
     * unfiltered request carries no bounds.
     */
    private fun onFilterChanged() {
        if (!hasActiveFilters()) {
            this.endDate = null
            this.startDate = null

        }

        fetchPerformance()
    }



    /**
     * This also switches the adapter's loading flag to its result. Any non-empty applied set, or a
     * selectedRadioId above zero, counts as active; -1 (nothing checked on Apply) and 0 (cleared)
     * do not. For example, with only Offline applied it returns true and turns loading on.
     */
    private fun hasActiveFilters(): Boolean {
        val hasBatchFilters = selectedBatchIds.isNotEmpty()
        val hasCourseFilters = selectedCourseIds.isNotEmpty()
        val hasDateFilter = selectedRadioId > 0
        val hasTestTypeFilters = selectedFilterIds.isNotEmpty()

        return if (hasBatchFilters || hasCourseFilters || hasDateFilter || hasTestTypeFilters) {
            setAdapterLoading(true)
            true
        } else {
            setAdapterLoading(false)
            false
        }
    }

    /**
     * Clearing initialLoadDone lets later showings keep their restored selections and makes
     * showPerformance re-check the filters. A null user id, tab category or sub-tab id throws at
     * !! before the request is made.
     */
    private fun fetchPerformance() {
        initialLoadDone = false

        presenter.fetchPerformanceData(
            metaData?.getUserId()!!,
            tab?.tabCategory!!,
            subTabs?.id!!,
            selectedBatchIds,
            selectedCourseIds,
            startDate,
            endDate,
            selectedFilterIds
        )
    }

    fun showTestTypeFilters() {
        testTypeLayout?.visibility = View.VISIBLE

        // Click listeners edit pendingFilterIds, as the checked-change listeners do; Apply copies the
        // checkbox state into selectedFilterIds.
        offlineCheckBox?.setOnClickListener { onOfflineClicked(it) }
        onlineCheckBox?.setOnClickListener { onOnlineClicked(it) }
        practiceCheckBox?.setOnClickListener { onPracticeClicked(it) }
        val subjective = subjectiveCheckBox
        subjective?.setOnClickListener {
            onSubjectiveClicked(subjective, it)
        }
    }


    /**
     * Keys are matched by substring, so a key containing "batchIdColl" enables Batches, and one
     * key can enable several sections. A null key throws at !!. An empty list only turns the
     * loading flag off.
     */
    private fun parseFilters(filtersCollection: ArrayList<SubTabFilter>) {
        if (filtersCollection.isEmpty()) {
            setAdapterLoading(false)
        } else {
            for (filter in filtersCollection) {
                if (filter.key?.contains("dateRange")!!)
                    filterKeys?.put("Date", 1)
                if (filter.key?.contains("testType")!!)
                    filterKeys?.put("Test", 1)
                if (filter.key?.contains("batchIdColl")!!)
                    filterKeys?.put("Batches", 1)
                if (filter.key?.contains("courses")!!)
                    filterKeys?.put("Course", 1)
            }
        }
    }

    /**
     * Batch-section callback that holds the fragment and the batch select-all label. Count changes
     * go to the batch count view, and the all-selected state goes to the shared allSelected flag
     * and the label. A new instance is made at setup and on every showing.
     */
    class SelectionListener(private val fragment: PerformanceFragment, private val selectAll: TextView?) : FilterAdapter.SelectionCallback {

        override fun onCountChanged(count: Int) {
            fragment.getBatchesCountView()?.text =
                FormatUtils.getBatchesCountText(fragment.requireContext(), count)
        }

        override fun onAllSelectedChanged(isSelected: Boolean) {
            fragment.setAllSelected(isSelected)
            if (isSelected)
                selectAll?.text = fragment.getString(R.string.unselect_all)
            else
                selectAll?.text = fragment.getString(R.string.select_all)

        }
    }

    /**
     * Sets initialLoadDone before asking the presenter, so sheet showings clear their controls
     * until the next performance request. Unlike fetchPerformance, it passes the ids as nullable.
     */
    private fun loadFilterOptions() {
        initialLoadDone = true
        presenter.loadFilters(
            metaData?.userId,
            tab?.tabCategory,
            subTabs?.id
        )

    }

    /**
     * Reaches nothing until showPerformance has created an adapter.
     */
    private fun setAdapterLoading(isLoading: Boolean) {
        performanceAdapter?.setLoading(isLoading)
    }

    /**
     * Exposed for the selection callbacks, which write the live count into these views.
     */
    fun getBatchesCountView(): TextView? = batchesCountView

    fun getCoursesCountView(): TextView? = coursesCountView

    private fun onOnlineClicked(view: View?) {
        if (onlineCheckBox!!.isChecked) pendingFilterIds.add(Constants.TestMode.Online.value)
        else pendingFilterIds.remove(Constants.TestMode.Online.value)

    }

    private fun onOfflineClicked(view: View?) {
        if (offlineCheckBox!!.isChecked) pendingFilterIds.add(Constants.TestMode.Offline.value)
        else pendingFilterIds.remove(Constants.TestMode.Offline.value)

    }

    private fun onPracticeClicked(view: View?) {
        if (practiceCheckBox!!.isChecked) pendingFilterIds.add(Constants.TestMode.Practice.value)
        else pendingFilterIds.remove(Constants.TestMode.Practice.value)

    }


    /**
     * Takes the box captured in showTestTypeFilters rather than reading the field again.
     */
    private fun onSubjectiveClicked(checkBoxSubjective: CheckBox, view: View?) {
        if (checkBoxSubjective.isChecked) pendingFilterIds.add(Constants.TestMode.Subjective.value)
        else pendingFilterIds.remove(Constants.TestMode.Subjective.value)

    }

    /**
     * Runs on every dismiss, whether it comes from Apply, a close button or the custom option.
     * Re-checking selectedRadioId resets the dates to the applied option if the check changes. The
     * pending test ids are then dropped and resynced from the applied set.
     */
    private fun onFilterSheetDismissed(dialog: DialogInterface) {
        try {
            timeRadioGroup?.check(selectedRadioId)

        } catch (e: Exception) {
            CommonUtils.logException(e)
        }

        pendingFilterIds.clear()
        syncTestTypeCheckBoxes()
    }

    private fun onFilterSheetCancelled(dialog: DialogInterface) {

    }

    private fun onFilterSheetClose(view: View) {
        filterBottomSheet.dismiss()

    }

    private fun logAnalyticsEvent(event: String) {
        metaData?.getUserId()
    }
}
