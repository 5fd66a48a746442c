/*
 * Lists a student's purchased courses in a swipe-to-refresh list and lets the user download a
 * course's payment receipt. In onCreateView the fragment injects and attaches itself to the
 * presenter. It then asks the presenter for courses using the user id from metaData and the tab's
 * category. The presenter answers through the CoursesView callbacks showCourses, showLoading,
 * hideLoading and showEmptyState. A course tap opens a course-details deeplink, and a receipt tap
 * opens a reused bottom sheet whose download option starts a download service when storage
 * permission is held.
 */
package studentprofile

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import co.classplus.app.data.model.studentprofile.MetaData
import co.classplus.app.data.model.studentprofile.Tab
import co.classplus.app.data.model.studentprofile.course.CourseModel
import co.classplus.app.data.model.studentprofile.course.CoursesTabResponse
import co.classplus.app.ui.tutor.feemanagement.downloadreceipt.DownloadPaymentReceiptService
import co.rios.vmkev.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import base.BaseFragment
import com.google.gson.Gson
import javax.inject.Inject
import app.constants.DeeplinkHandler
import databinding.FragmentCoursesBinding

class PurchasedCoursesFragment : BaseFragment(), CoursesView {

    @Inject
    lateinit var presenter: CoursesPresenter<CoursesView>
    private lateinit var binding: FragmentCoursesBinding

    private var adapter: CourseAdapter? = null
    private var bottomSheet: BottomSheetDialog? = null
    private var optionOneView: TextView? = null
    private var cancelView: TextView? = null

    companion object {
        /**
         * metaData goes into the arguments as a parcelable, while the tab is stored as a Gson JSON
         * string. Both use keys from BaseFragment, so any reader of these arguments must use the
         * same keys and formats.
         */
        fun newInstance(metaData: MetaData?, tab: Tab): PurchasedCoursesFragment {
            val args = Bundle()
            args.putParcelable(BaseFragment.metaDataKey(), metaData)
            args.putString(BaseFragment.tabKey(), Gson().toJson(tab, Tab::class.java))

            val fragment = PurchasedCoursesFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Injection must happen before the view is built, since the presenter is used from then
        // on; it also attaches this fragment as the view that receives the presenter's callbacks.
        injectDependencies()
        binding = FragmentCoursesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View) {
        // The adapter starts with an empty list and is filled only when showCourses passes it the
        // fetched courses.
        adapter = CourseAdapter(requireContext(), arrayListOf(), object : CourseAdapter.Listener {
            override fun onReceiptClick(courseBaseModel: CourseModel) {
                showReceiptBottomSheet(courseBaseModel.receiptUrl)
            }

            override fun onCourseClick(courseBaseModel: CourseModel) {
                // Course taps do nothing while the presenter reports an empty course list.
                if (presenter.isCourseListEmpty()) return
                // The deeplink carries the course id as a string and the course name, with
                // "courseListing" as its source.
                DeeplinkHandler.openDeeplink(requireContext(), DeeplinkModel().apply {
                    screen = "COURSE_DETAILS"
                    paramOne = courseBaseModel.id.toString()
                    paramTwo = courseBaseModel.name
                    paramSource = "courseListing"
                })
            }

        })
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.swipeRefresh.setOnRefreshListener { refreshData() }

        // The first fetch runs here only if the page is visible and nothing has been loaded yet;
        // because loadCourses is an override, the same fetch can also be started from outside this
        // method.
        if (isVisibleToUser && !hasLoadedData()) {
            loadCourses()
        }
    }

    override fun loadCourses() {
        // With null metaData nothing is fetched and the refresh spinner is not turned on.
        metaData?.let {
            presenter.fetchCourses(it.userId, tab?.tabCategory)
            setRefreshing(true)
        }
    }

    /**
     * The empty state is hidden before the rows are updated; a null response passes null courses
     * to the adapter.
     */
    override fun showCourses(data: CoursesTabResponse.Data.ResponseData?) {
        showContent()
        adapter?.updateCourses(data?.courses)
    }

    override fun showLoading() {
        // The check avoids setting the spinner state when it is already showing.
        if (!binding.swipeRefresh.isRefreshing) {
            binding.swipeRefresh.isRefreshing = true
        }
    }

    override fun hideLoading() {
        if (binding.swipeRefresh.isRefreshing) {
            binding.swipeRefresh.isRefreshing = false
        }
    }

    /**
     * There are three outcomes. If the student never purchased, the title is the student's name
     * plus a fixed string and the action is hidden. If the presenter's list is empty, a generic
     * title is shown and the action is hidden. Otherwise the store image, a heading and an action
     * button that opens the store screen are shown.
     */
    override fun showEmptyState() {
        binding.emptyState.root.visibility = View.VISIBLE
        binding.recyclerView.visibility = View.GONE
        if (presenter.hasNeverPurchased()) {
            binding.emptyState.title.text =
                "${metaData?.name}${getString(R.string.has_not_purchased_any_courses)}"
            binding.emptyState.subtitle.visibility = View.GONE
            binding.emptyState.action.visibility = View.GONE
        } else {
            if (presenter.isCourseListEmpty()) {
                binding.emptyState.title.text =
                    getString(R.string.no_course_purchased)

                binding.emptyState.subtitle.visibility = View.GONE
                binding.emptyState.action.visibility = View.GONE
            } else {
                binding.emptyState.image.setBackgroundResource(R.drawable.store_no_course)
                binding.emptyState.title.setText(R.string.student_courses_empty_heading)
                binding.emptyState.action.visibility = View.VISIBLE
                val openStoreDeeplink = DeeplinkModel()
                openStoreDeeplink.apply { screen = "SCREEN_STORE" }
                binding.emptyState.action.setOnClickListener { openStore(openStoreDeeplink, it) }
            }
        }
    }

    private fun injectDependencies() {
        activityComponent.inject(this)
        presenter.attachView(this)
    }

    private fun showContent() {
        binding.emptyState.root.visibility = View.GONE
        binding.recyclerView.visibility = View.VISIBLE
    }

    /**
     * Unlike loadCourses, this does not call setRefreshing, because the swipe gesture already
     * shows the spinner.
     */
    private fun refreshData() {
        metaData?.let {
            presenter.fetchCourses(it.userId, tab?.tabCategory)
        }
    }

    private fun openStore(deeplinkModel: DeeplinkModel, view: View) {
        this@PurchasedCoursesFragment.activity?.let {
            DeeplinkHandler.openDeeplink(it, deeplinkModel, null)
        }
    }

    /**
     * The sheet and its views are built once, on the first tap, and reused after that.
     */
    private fun showReceiptBottomSheet(receiptUrl: String?) {
        if (bottomSheet == null) {
            bottomSheet = BottomSheetDialog(requireContext())
            val view = layoutInflater.inflate(R.layout.layout_bottomsheet_chats_new, null)

            optionOneView = view.findViewById(R.id.tv_option_1)
            optionOneView?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_download, 0, 0, 0)
            optionOneView?.text = getString(R.string.download_receipt)
            optionOneView?.visibility = View.VISIBLE


            cancelView = view.findViewById(R.id.tv_cancel)
            cancelView?.setOnClickListener { dismissBottomSheet(it) }

            bottomSheet?.setContentView(view)
        }
        // The listener is replaced on every call so that it holds the receipt URL of the course
        // just tapped rather than the first one.
        optionOneView?.setOnClickListener { downloadReceiptOnClick(receiptUrl, it) }
        bottomSheet?.show()
    }

    private fun downloadReceiptOnClick(receiptUrl: String?, view: View) {
        bottomSheet?.dismiss()
        downloadReceipt(receiptUrl)
    }

    private fun dismissBottomSheet(view: View) {
        bottomSheet?.dismiss()
    }

    private fun downloadReceipt(receiptUrl: String?) {
        // A null or empty URL only shows a message and starts no download.
        if (receiptUrl.isNullOrEmpty())
            showMessage(getString(R.string.receipt_not_generated_yet))

        else {
            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The URL goes into an inner bundle under "param_download_url", and that bundle is
                // sent to the service as the "param_bundle" extra.
                val bundle = Bundle().apply {
                    putString("param_download_url", receiptUrl)
                }
                requireContext().startService(
                    Intent(requireContext(), DownloadPaymentReceiptService::class.java)
                        .putExtra("param_bundle", bundle)
                )
                showMessage(R.string.receipt_being_downloaded_check_notification)
            } else
                // 69 is the request code for the storage permission
                requestPermissions(69, *presenter.getPermissionRequests(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        }
    }


}
