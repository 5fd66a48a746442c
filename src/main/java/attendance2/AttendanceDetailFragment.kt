/*
 * Shows one student's attendance in a batch for a selected month: overall totals as a pie chart,
 * the month's share as a tinted progress bar, and a paged list of sessions. The presenter holds
 * the selected month and the loading state. The previous and next arrows and the date picker
 * change that month, then call loadAttendance and updateMonthHeader, in that order. Results come
 * back through showAttendanceData, which fills the chart, the bar and the adapter and switches the
 * empty message on or off. Scrolling to the end asks for the next page, and tapping a session
 * opens either a rating dialog or a read-only detail sheet.
 */
package attendance2

import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import chart.PieChartHelper
import co.classplus.app.data.model.attendance.StudentAttendance
import co.classplus.app.data.model.attendance.StudentAttendanceModel
import co.classplus.app.data.model.base.StudentBaseModel
import co.rios.vmkev.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.datepicker.MaterialDatePicker
import common.isNotEmpty
import compat.ContextCompatUtils
import databinding.DialogRatingBinding
import databinding.FragmentAttendanceDetailBinding
import java.util.Calendar
import javax.inject.Inject
import rating.AttendanceRatingDialog
import app.constants.Constants
import utils.DatePickerHelper
import utils.DateUtils
import utils.tint
import app.util.ViewUtils

/**
 * Acts as the presenter's view and as the adapter's click listener. The presenter is attached in
 * onCreateView and detached in onDestroy.
 */
class AttendanceDetailFragment : BaseFragment(), AttendanceView, AttendanceAdapter.AdapterListener {

    private lateinit var binding: FragmentAttendanceDetailBinding

    @Inject
    lateinit var presenter: AttendancePresenter<AttendanceView>

    /**
     * Stays null until setupRecyclerView runs. showAttendanceData treats a null adapter the same
     * as an empty list.
     */
    private var adapter: AttendanceAdapter? = null

    /**
     * Must be set through setListener before onViewCreated runs, or the batch reload and the
     * start-date lookup are skipped.
     */
    private var listener: AttendanceListener? = null

    /**
     * Lower bound for month navigation and the date picker. It is parsed once from the batch start
     * date.
     */
    private var firstMonth: Calendar? = null
    private var batchId: Int = 0

    /**
     * getBatchStartDate takes precedence over the start date passed in the arguments, and
     * reloadBatch is called once each time the view is created.
     */
    interface AttendanceListener {
        fun reloadBatch()
        fun getBatchStartDate(): String?
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Dependencies are injected here, before onViewCreated, so the presenter is ready when the
        // listeners and the first fetch use it.
        binding = FragmentAttendanceDetailBinding.inflate(inflater, container, false)
        injectDependencies()
        return binding.root
    }

    override fun onViewCreated(view: View) {
        setupClickListeners()

        // The "PARAM_BATCH_CODE" argument carries the start date, as newInstance stores it, so it
        // is only a fallback when the listener gives none.
        val startDate = listener?.getBatchStartDate() ?: arguments?.getString("PARAM_BATCH_CODE")
        if (isNotEmpty(startDate)) {
            // If the start date is empty, firstMonth stays null. updateMonthHeader then returns
            // early and the calendar icon does nothing.
            firstMonth = DateUtils.parse(startDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        }

        // The presenter's month always starts at today. firstMonth, taken from the batch's start,
        // is the lower bound: goToPreviousMonth stops at it and it greys the previous button.
        presenter.setSelectedMonth(Calendar.getInstance())
        updateMonthHeader()

        // If there are no arguments, batchId falls back to Constants.Answer.NO.value. That value
        // is then sent with every fetch.
        batchId = arguments?.getInt("PARAM_BATCH_ID") ?: Constants.Answer.NO.value

        arguments?.getParcelable<StudentBaseModel>("param_student")?.let {
            presenter.setStudent(it)
        }

        binding.layoutContent.visibility = View.VISIBLE
        ViewUtils.setNestedScrollingEnabled(binding.rvAttendance, false)
        ViewUtils.setNestedScrollingEnabled(binding.layoutContent, false)

        setupRecyclerView()

        binding.swipeRefreshLay.setOnRefreshListener {
            // Retries only while the swipe layout reports that it is refreshing, which is its
            // state during a user pull.
            if (isNotRefreshing().not()) {
                retryAttendance()
            }
        }

        listener?.reloadBatch()
        // Requests the first page with the refresh flag set, so the adapter replaces its contents
        // rather than appending to them.
        loadAttendance()

        binding.ivCalendar.setOnClickListener {
            if (firstMonth != null) {
                // The picker is built on each tap so its bounds and initial selection reflect the
                // month selected at that moment.
                createDatePicker()?.show(childFragmentManager, "TAG_DATE_PICKER")
            }
        }
    }

    override fun showAttendanceData(data: StudentAttendanceModel.AttendanceData?, isRefresh: Boolean) {
        // Clearing the loading flag first lets the scroll listener ask for the next page again,
        // even when data is null.
        presenter.setLoading(false)
        data?.run {
            binding.tvPresentDays.text = totalPresentCount.toString()
            binding.tvTotalDays.text = totalAttendance.toString()

            adapter?.updateData(studentAttendances, isRefresh)

            // Guards against dividing by zero. For example, 18 present of 24 gives slices of 75
            // and 25, while a total of 0 draws an empty chart.
            if (totalAttendance > 0) {
                ArrayList<Float>().run {
                    add((totalPresentCount.toFloat() / totalAttendance.toFloat() * 100))
                    add((totalAttendance.toFloat() - totalPresentCount.toFloat()) / totalAttendance.toFloat() * 100)
                    PieChartHelper().setupChart(binding.pcAttendance, this, activity)
                }
            } else PieChartHelper().setupChart(binding.pcAttendance, arrayListOf(), activity)

            if (monthTotalCount > 0) {

                // Truncated to an Int. For example, 7 present of 9 gives 77.77, which becomes 77
                // and selects the progress_61_100 colour.
                val progress = (monthPresentCount.toFloat() / monthTotalCount * 100).toInt()
                binding.pbProgress.progress = progress
                binding.tvProgressPercentage.text = getString(R.string.label_attendance_this_month_percent, progress)
                binding.tvDaysInRatio.text = getString(R.string.label_attendance_ratio, monthPresentCount, monthTotalCount)

                // Below 31 uses progress_0_30, from 31 to 59 uses progress_31_60, and 60 or more
                // uses progress_61_100.
                val color = if (progress < 31) {
                    R.color.progress_0_30
                } else if (progress < 60) {
                    R.color.progress_31_60
                } else {
                    R.color.progress_61_100
                }

                val layerDrawable = binding.pbProgress.progressDrawable
                // Requires the bar's progress drawable to be a LayerDrawable with an
                // android.R.id.progress layer, otherwise the cast or the tint call fails. Only
                // that layer is tinted, so the background stays unchanged.
                val progressLayer = (layerDrawable as LayerDrawable).findDrawableByLayerId(android.R.id.progress)
                progressLayer.tint(ContextCompatUtils.getColor(requireContext(), color))
            } else {
                binding.pbProgress.progress = 0
                binding.tvProgressPercentage.text = getString(R.string.label_attendance_this_month_percent, 0)
                binding.tvDaysInRatio.text = getString(R.string.label_attendance_ratio, 0, 0)
            }

            // The list section shows only when the adapter holds items after the update. A null
            // adapter or null data shows the empty message instead.
            adapter?.run {
                if (itemCount > 0) {
                    binding.tvSyllabusError.visibility = View.GONE
                    binding.llAttendance.visibility = View.VISIBLE
                } else {
                    binding.tvSyllabusError.visibility = View.VISIBLE
                    binding.llAttendance.visibility = View.GONE
                }
            } ?: kotlin.run {
                binding.tvSyllabusError.visibility = View.VISIBLE
                binding.llAttendance.visibility = View.GONE
            }
        } ?: kotlin.run {
            binding.tvSyllabusError.visibility = View.VISIBLE
            binding.llAttendance.visibility = View.GONE
        }
    }

    private fun loadAttendance() {
        // Every page-one load goes through here with refresh set to true. The scroll listener
        // calls fetchAttendance directly with false to append a page.
        presenter.fetchAttendance(batchId, true)
    }

    private fun updateMonthHeader() {

        // The header is left unchanged without a start bound, even though the presenter still has
        // a month.
        firstMonth ?: return

        val currentMonth = presenter.getCurrentMonth()

        val monthName = DateUtils.format(currentMonth?.time, "MMMM, yyyy")

        binding.tvMonthDisplay.text = monthName
        // Update navigation button states
        val atFirstMonth = firstMonth!!.get(Calendar.MONTH) == currentMonth?.get(Calendar.MONTH) && firstMonth!!.get(Calendar.YEAR) == currentMonth?.get(Calendar.YEAR)

        if (atFirstMonth) {
            binding.ivPreviousMonth.setColorFilter(resources.getColor(R.color.grayE5))
        } else {
            binding.ivPreviousMonth.setColorFilter(resources.getColor(R.color.color_666666))
        }

        // Dim next month button if we're at current month
        val calendar = Calendar.getInstance()
        if (currentMonth != null && calendar.get(Calendar.MONTH) == currentMonth.get(Calendar.MONTH) && calendar.get(Calendar.YEAR) == currentMonth.get(Calendar.YEAR)) {
            binding.ivNextMonth.setColorFilter(resources.getColor(R.color.grayE5))
        } else {
            binding.ivNextMonth.setColorFilter(resources.getColor(R.color.color_666666))
        }
    }

    private fun goToPreviousMonth() {
        val currentMonth = presenter.getCurrentMonth()
        // Stops at the batch's first month, so the user cannot page to months before the batch
        // began.
        if (firstMonth?.get(Calendar.MONTH) == currentMonth?.get(Calendar.MONTH) && firstMonth?.get(Calendar.YEAR) == currentMonth?.get(Calendar.YEAR)) {
            return
        }

        // Calendar rolls the year over, so January 2024 becomes December 2023. The month is set on
        // the presenter before loading so that the fetch runs with the new month.
        currentMonth?.add(Calendar.MONTH, -1)
        currentMonth?.let { presenter.setSelectedMonth(it) }
        loadAttendance()
        updateMonthHeader()
    }

    private fun goToNextMonth() {
        val currentMonth = presenter.getCurrentMonth()
        val calendar = Calendar.getInstance()
        // Stops at today's month, so future months cannot be selected.
        if (calendar.get(Calendar.MONTH) == currentMonth?.get(Calendar.MONTH) && calendar.get(Calendar.YEAR) == currentMonth?.get(Calendar.YEAR)) {
            return
        }


        currentMonth?.add(Calendar.MONTH, +1)
        currentMonth?.let { presenter.setSelectedMonth(it) }
        loadAttendance()
        updateMonthHeader()
    }


    private fun injectDependencies() {
        activityComponent.inject(this)
        // Attaching here pairs with detachView in onDestroy, so view callbacks can reach this
        // fragment until it is destroyed.
        presenter.attachView(this)
    }


    private fun showRatingDialog(item: StudentAttendance, isPresent: Boolean) {
        val ratingDialog = AttendanceRatingDialog.newInstance(item, isPresent)
        ratingDialog.setListener(object : AttendanceRatingDialog.Listener {
            // Only a submitted rating reaches the presenter. Backing out saves nothing.
            override fun onSubmitClick(starRating: Int, feedback: String?) {
                presenter.saveRating(item, starRating, feedback)
            }

            override fun onBackClick() {
            }
        })
        ratingDialog.show(childFragmentManager, AttendanceRatingDialog.TAG)
    }

    fun setListener(listener: AttendanceListener) {
        this.listener = listener
    }

    private fun setupRecyclerView() {
        binding.rvAttendance.setHasFixedSize(true)
        binding.rvAttendance.layoutManager = LinearLayoutManager(activity)
        // Starts empty. Rows are filled only by showAttendanceData through updateData.
        adapter = AttendanceAdapter(arrayListOf(), activity, presenter, this)
        binding.rvAttendance.adapter = adapter
        binding.rvAttendance.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                val lastVisible = layoutManager?.findLastVisibleItemPosition()
                lastVisible?.let {
                    // Fires when the last row is visible. For example, with 20 items, position 19
                    // plus 1 equals 20. The isLoading check stops repeated scroll events from
                    // sending duplicate page requests while one is pending.
                    if (binding.rvAttendance.adapter != null && lastVisible + 1 == binding.rvAttendance.adapter?.itemCount && !presenter.isLoading() && presenter.hasNextPage()) {

                        // Passing false asks for the following page to be appended rather than a
                        // refresh.
                        presenter.fetchAttendance(batchId, false)
                    }
                }
            }
        })
    }

    private fun setupClickListeners() {
        binding.ivPreviousMonth.setOnClickListener {
            goToPreviousMonth()
        }

        binding.ivNextMonth.setOnClickListener {
            goToNextMonth()
        }
    }

    override fun isNotRefreshing(): Boolean {
        return !binding.swipeRefreshLay.isRefreshing
    }

    private fun createDatePicker(): MaterialDatePicker<*>? {
        val currentMonth = presenter.getCurrentMonth()
        // Returns null when either the start bound or the current month is missing, and the caller
        // then shows nothing. The range runs from the batch start to now, and the initial
        // selection is the current month.
        val datePicker = firstMonth?.let { first ->
            currentMonth?.let {
                DatePickerHelper.createDatePicker(first.timeInMillis, Calendar.getInstance().timeInMillis, it.timeInMillis)
            }
        }

        datePicker?.addOnPositiveButtonClickListener { selection ->
            val newCal = Calendar.getInstance()
            // The selection is epoch milliseconds. The selected date becomes the presenter's
            // month, and the header is redrawn after loading starts.
            newCal.timeInMillis = selection as Long
            presenter.setSelectedMonth(newCal)
            loadAttendance()
            updateMonthHeader()
        }

        return datePicker
    }

    private fun showAttendanceDetailSheet(studentAttendance: StudentAttendance) {

        val dialog = BottomSheetDialog(requireActivity())
        // This local binding shadows the fragment's binding, so inside this method binding refers
        // to the sheet's layout only.
        val binding = DialogRatingBinding.inflate(layoutInflater)
        // Read-only, because this sheet only shows a rating and never edits it.
        binding.ratingBar.isEnabled = false
        // A rating at or below Constants.Answer.NO.value counts as not given, so the stars are
        // hidden and a "not updated" label is shown.
        if (studentAttendance.rating <= Constants.Answer.NO.value) {
            binding.tvFeedback.setText(R.string.not_updated)
            binding.ratingBar.visibility = View.GONE
        } else {
            binding.ratingBar.rating = studentAttendance.rating.toFloat()
            binding.tvFeedback.text = studentAttendance.feedback
        }

        val topicName = studentAttendance.topicName ?: getString(R.string.label_not_available)
        binding.tvSubject.text = getString(R.string.label_topic, topicName)

        // Remarks are shown only to teachers. For others the remark layout keeps whatever
        // visibility the layout file gives it.
        if (presenter.isTeacher()) {
            binding.layoutRemark.visibility = View.VISIBLE
            val remark = studentAttendance.remark ?: getString(R.string.label_not_available)
            binding.tvRemark.text = getString(R.string.label_remark, remark)
        }

        binding.ivClose.setOnClickListener {
            dialog.dismiss()
        }

        binding.btnClose.setOnClickListener {
            dialog.dismiss()
        }

        dialog.setContentView(binding.root)
        dialog.show()
    }

    override fun reloadAttendance() {
        loadAttendance()
    }

    override fun retryAttendance() {
        loadAttendance()
        // The full loader is shown in addition to the swipe indicator once the fetch has been
        // started.
        showLoader(true)
    }

    override fun showRefreshing() {
        binding.swipeRefreshLay.isRefreshing = true
    }

    override fun hideRefreshing() {
        binding.swipeRefreshLay.isRefreshing = false
    }


    override fun onAttendanceItemClick(item: StudentAttendance) {
        // Opens the read-only sheet for teachers, when rating is closed, or when the session
        // already has a rating. Otherwise the student may rate it, and isPresent equal to 1 means
        // present.
        if (presenter.isTeacher() || presenter.isRatingClosed() || item.rating != Constants.Answer.NO.value) {
            showAttendanceDetailSheet(item)
        } else {
            showRatingDialog(item, item.isPresent == 1)

        }
    }

    override fun onDestroy() {
        // Detaching before super.onDestroy stops the presenter from calling back into a fragment
        // that is being destroyed.
        presenter.detachView()
        super.onDestroy()
    }

    companion object {
        val TAG: String = AttendanceDetailFragment::class.java.simpleName

        fun newInstance(startDate: String?, batchId: Int, student: StudentBaseModel?) = AttendanceDetailFragment().apply {
            // These keys must match those read in onViewCreated. The start date travels under
            // "PARAM_BATCH_CODE".
            arguments = bundleOf("PARAM_BATCH_CODE" to startDate, "PARAM_BATCH_ID" to batchId, "param_student" to student)
        }
    }
}
