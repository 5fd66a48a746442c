/*
 * Lists a profile tab's fee instalments and opens a bottom sheet with the chosen instalment's
 * details and actions. The presenter is injected and attached in onCreateView. Payments are
 * fetched on the first visible view, on swipe-to-refresh and after five known activity results,
 * and come back through the PaymentsView callbacks showPayments, showEmptyState and the refresh
 * toggles. A tap on a transaction rebuilds a paid or unpaid sheet, which reassigns the shared view
 * fields, and only then does a bind method fill them, so create must always run before bind.
 * presenter.isTutor decides which names, labels and buttons appear.
 */
package app.dalmero

import app.analytics.AnalyticsTracker
import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.classplus.app.data.model.payments.feerecord.FeeRecord
import co.classplus.app.data.model.payments.transactions.FeeTransaction
import co.classplus.app.data.model.studentprofile.MetaData
import co.classplus.app.data.model.studentprofile.Tab
import co.classplus.app.data.model.studentprofile.payments.PaymentsResponseModel
import co.classplus.app.ui.common.userprofile.paymentsfragment.paymentslisting.PaymentsListingActivity
import co.classplus.app.ui.student.payfee.PayFeeActivity
import co.classplus.app.ui.tutor.feemanagement.downloadreceipt.DownloadPaymentReceiptService
import co.classplus.app.ui.tutor.feemanagement.feerecord.FeeRecordActivity
import co.classplus.app.ui.tutor.feemanagement.feerecord.installments.PaymentsInstallmentsActivity
import co.classplus.app.ui.tutor.feemanagement.recordpayment.RecordPaymentActivity
import co.rios.vmkev.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import databinding.FragmentPaymentsBinding
import fees.FeeAccessDialog
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import com.google.gson.Gson
import base.BaseFragment as ProfileTabFragment
import app.constants.AccessModes
import app.constants.Constants
import app.constants.CountFormatter
import app.constants.DateUtils2

class PaymentsFragment : ProfileTabFragment(), PaymentsView {

    @Inject
    lateinit var presenter: Presenter<PaymentsView>

    lateinit var binding: FragmentPaymentsBinding
    var adapter: PaymentsAdapter? = null
    /**
     * Used only by bindDueDetails to parse due dates; it stays null until onViewCreated runs.
     */
    var dateFormat: SimpleDateFormat? = null
    var paidSheet: BottomSheetDialog? = null
    var unpaidSheet: BottomSheetDialog? = null
    /**
     * These view fields are shared by both sheets and are overwritten by every createPaidSheet or
     * createUnpaidSheet call. Fields the paid layout does not look up, such as dateView or
     * editView, keep pointing into the last unpaid layout.
     */
    var nameView: TextView? = null
    var installmentView: TextView? = null
    var dateView: TextView? = null
    var amountView: TextView? = null
    var paymentModeView: TextView? = null
    var receiptDateView: TextView? = null
    var dueDateView: TextView? = null
    var notesView: TextView? = null
    var downloadReceiptView: TextView? = null
    var viewRecordView: TextView? = null
    var editView: View? = null
    var recordPaymentView: TextView? = null
    var sendReminderView: TextView? = null
    var payFeesView: TextView? = null
    var ezCredLayout: LinearLayout? = null

    companion object {

        /**
         * Stores the meta data as a parcelable and the Tab as a Gson JSON string, under keys
         * supplied by ProfileTabFragment.
         */
        fun newInstance(data: MetaData?, tab: Tab): PaymentsFragment {
            val bundle = Bundle()
            bundle.putParcelable(ProfileTabFragment.metaDataKey(), data)
            bundle.putString(ProfileTabFragment.tabKey(), Gson().toJson(tab, Tab::class.java))
            val fragment = PaymentsFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The presenter is lateinit, so it is injected and attached before the layout is inflated;
        // no later view callback may touch it before this.
        injectDependencies()
        binding = FragmentPaymentsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the attach in injectDependencies, so each new view attaches the presenter
        // again.
        presenter.detachView()
    }

    override fun onViewCreated(view: View) {
        // The 'Z' is a quoted literal, not a zone pattern, so the zone comes from the formatter
        // itself; setting it to GMT on the next line makes parsed times UTC.
        dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
        dateFormat!!.timeZone = TimeZone.getTimeZone("GMT")

        adapter = PaymentsAdapter()

        adapter!!.setOnTransactionClickListener(object : PaymentsAdapter.TransactionClickListener {
            override fun onClick(feeTransaction: FeeTransaction) {
                try {
                    // Any isPaid value other than YES, including null, takes the unpaid branch.
                    if (feeTransaction.isPaid == Constants.Answer.YES.value) {
                        createPaidSheet()
                        bindCommonDetails(feeTransaction)
                        paidSheet?.show()
                    } else {
                        if (presenter.isTutor()) {
                            createUnpaidSheet()
                            bindDueDetails(feeTransaction)
                        } else {
                            createUnpaidSheet()
                            bindUnpaidDetails(feeTransaction)
                        }
                        unpaidSheet?.show()
                    }
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
        })
        adapter?.setOnSummaryClickListener(object : PaymentsAdapter.SummaryClickListener {
            override fun onClick(summaryType: Int, title: String, instalments: String) {
                // Request code 1234 is one of the codes that onActivityResult answers with a
                // refetch.
                startActivityForResult(
                    PaymentsListingActivity.createIntent(
                        requireContext(),
                        summaryType,
                        title,
                        instalments,
                        metaData?.userId,
                        tab?.tabCategory
                    ), 1234
                )
            }
        })
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())

        binding.swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The !! on userId and tabCategory throws if the meta data or tab is absent.
                presenter.fetchPayments(metaData?.userId!!, tab?.tabCategory!!)
            }
        })

        // Fetches only when the tab is visible and nothing is loaded yet, so recreating the view
        // over existing data does not refetch.
        if (isTabVisible && !hasData()) {
            loadPayments()
        }
    }

    fun injectDependencies() {
        activityComponent().inject(this)
        presenter.attachView(this)
    }

    /**
     * Starts the fetch and shows the loading state; the result arrives later through showPayments
     * or showEmptyState.
     */
    override fun loadPayments() {
        presenter.fetchPayments(metaData?.userId!!, tab?.tabCategory!!)
        setLoading(true)
    }

    // Only reads the user id; no event is sent.
    fun trackEvent(event: String) {
        metaData?.userId
    }

    @SuppressLint("SetTextI18n")
    override fun showEmptyState() {
        binding.emptyLayout.root.visibility = View.VISIBLE
        binding.recyclerView.visibility = View.GONE

        if (presenter.isTutor()) {
            binding.emptyLayout.titleText.text = getString(R.string.no_payment_records)
            binding.emptyLayout.subtitleText.text =
                getString(R.string.its_super_easy_and_convenient_manage_payments_online)
            binding.emptyLayout.actionButton.visibility = View.VISIBLE
            binding.emptyLayout.actionButton.text = getString(R.string.add_payment_record)

            binding.emptyLayout.root.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    trackEvent("Profile_Payment_NewRecord_Click")
                }
            })
            binding.emptyLayout.actionButton.setOnClickListener(object : View.OnClickListener {
                // Access is checked in order: faculty access first, then fee access. Only with
                // both does FeeRecordActivity open, under code 991, which triggers a refetch on
                // return.
                override fun onClick(v: View) {
                    if (presenter.hasFacultyAccess()) {
                        if (presenter.isFeeAccessEnabled()) {
                            startActivityForResult(Intent(activity, FeeRecordActivity::class.java), 991)
                        } else {
                            FeeAccessDialog().show(childFragmentManager, FeeAccessDialog.TAG)
                        }
                    } else {
                        showMessage(R.string.faculty_access_error)
                    }
                }
            })
        } else {
            if (presenter.hasTransactions()) {
                binding.emptyLayout.titleText.text = getString(R.string.no_payment_records)
                // Here the subtitle is cleared but stays visible, while the branch below hides it.
                binding.emptyLayout.subtitleText.text = ""
                binding.emptyLayout.actionButton.visibility = View.GONE
            } else {
                binding.emptyLayout.titleText.text = getString(R.string.you_dont_have_any_transactions_to_show)
                binding.emptyLayout.actionButton.visibility = View.GONE
                binding.emptyLayout.subtitleText.visibility = View.GONE
            }
        }
    }

    override fun showRefreshing() {
        // Each toggle writes isRefreshing only when the value would change.
        if (!binding.swipeRefreshLayout.isRefreshing) binding.swipeRefreshLayout.isRefreshing = true
    }

    override fun hideRefreshing() {
        if (binding.swipeRefreshLayout.isRefreshing) binding.swipeRefreshLayout.isRefreshing = false
    }

    /**
     * A null response or missing instalment lists become empty lists, so the adapter always gets
     * three lists; summary may still be null.
     */
    override fun showPayments(data: PaymentsResponseModel.Data.ResponseData?) {
        showContent()
        adapter?.let {
            it.setData(
                data?.summary,
                data?.instalmentData?.dueInstalments ?: ArrayList(0),
                data?.instalmentData?.upcomingInstalments ?: ArrayList(0),
                data?.instalmentData?.paidInstalments ?: ArrayList(0)
            )
        }
    }

    fun showContent() {
        binding.emptyLayout.root.visibility = View.GONE
        binding.recyclerView.visibility = View.VISIBLE
    }

    /**
     * Builds a new dialog and layout on every tap and replaces the previous paidSheet reference.
     */
    fun createPaidSheet() {
        paidSheet = BottomSheetDialog(requireContext())
        @SuppressLint("InflateParams") val view = layoutInflater.inflate(
            R.layout.layout_bottom_sheet_paid_details, null
        )
        nameView = view.findViewById(R.id.tv_name)
        installmentView = view.findViewById(R.id.tv_installment)
        paymentModeView = view.findViewById(R.id.tv_payment_mode)
        amountView = view.findViewById(R.id.tv_amount)
        receiptDateView = view.findViewById(R.id.tv_receipt_date)
        notesView = view.findViewById(R.id.tv_notes)
        downloadReceiptView = view.findViewById(R.id.tv_download_receipt)
        viewRecordView = view.findViewById(R.id.tv_view_record)
        paidSheet?.setContentView(view)
    }

    /**
     * Looks up every action view the unpaid layout holds; the bind method then decides which of
     * them are visible for the current role.
     */
    fun createUnpaidSheet() {
        unpaidSheet = BottomSheetDialog(requireContext())
        @SuppressLint("InflateParams") val view = layoutInflater.inflate(
            R.layout.layout_bottom_sheet_unpaid_upcoming_details, null
        )
        nameView = view.findViewById(R.id.tv_name)
        editView = view.findViewById(R.id.ll_edit)
        installmentView = view.findViewById(R.id.tv_installment)
        dateView = view.findViewById(R.id.tv_date)
        amountView = view.findViewById(R.id.tv_amount)
        dueDateView = view.findViewById(R.id.tv_due_date)
        notesView = view.findViewById(R.id.tv_notes)
        recordPaymentView = view.findViewById(R.id.tv_record_payment)
        sendReminderView = view.findViewById(R.id.tv_send_reminder)
        payFeesView = view.findViewById(R.id.tv_pay_fees)
        ezCredLayout = view.findViewById(R.id.ll_pay_fees_with_ez_cred)
        unpaidSheet?.setContentView(view)
    }

    /**
     * Fills the paid sheet for both roles. A student sees the transaction name and a numbered
     * instalment label; a tutor sees the student's name and a label that combines transaction name
     * and number.
     */
    fun bindCommonDetails(transaction: FeeTransaction) {
        if (!presenter.isTutor()) {
            nameView?.text = transaction.transactionName
            installmentView?.text =
                String.format(
                    Locale.getDefault(),
                    getString(R.string.installment_number),
                    transaction.instalmentNumber
                )
        } else {
            nameView?.text = transaction.student?.name
            installmentView?.text =
                String.format(
                    Locale.getDefault(),
                    getString(R.string.installment_name_number),
                    transaction.transactionName,
                    transaction.instalmentNumber
                )
        }

        paymentModeView?.text =
            String.format(
                Locale.getDefault(),
                getString(R.string.paid_by_paymentmode),
                transaction.paymentMode
            )

        // The shown amount is the discounted amount after tax via getAmountWithTax, then formatted
        // by AccessModes; the same computation is repeated in both unpaid binds.
        val total =
            CountFormatter.getAmountWithTax(transaction.discountedAmount, transaction.taxType, transaction.taxValue)
        amountView?.text = AccessModes.getInstance().format(total.toString())

        // Converts receiptDate from the server timestamp pattern into DateUtils2.DATE_FORMAT for
        // display.
        receiptDateView?.text = DateUtils2.formatDate(
            transaction.receiptDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            DateUtils2.DATE_FORMAT
        )
        // TextUtils.isEmpty is true for null as well as for an empty string, so missing remarks
        // hide the notes view. Otherwise the notes label and remarks are joined with no separator
        // by %s%s.
        if (!TextUtils.isEmpty(transaction.remarks)) {
            notesView?.visibility = View.VISIBLE
            notesView?.text = String.format(
                Locale.getDefault(),
                "%s%s",
                getString(R.string.notes_with_colon),
                transaction.remarks
            )
        } else {
            notesView?.visibility = View.GONE
        }
        // Logs the analytics event, then downloads the receipt and closes the sheet.
        downloadReceiptView?.setOnClickListener {
            AnalyticsTracker.trackEvent("Profile_Course Receipt", HashMap(), requireContext())
            if (presenter.isTutor()) downloadReceipt(transaction)
            else downloadReceipt(transaction)
            paidSheet?.dismiss()
        }
        // The view-record action exists only for tutors.
        if (!presenter.isTutor()) viewRecordView?.visibility = View.GONE
        else {
            viewRecordView?.visibility = View.VISIBLE
            viewRecordView?.setOnClickListener {
                // The FeeRecord carries only its id, taken from userFeeId; code 13222 refetches on
                // return.
                val record = FeeRecord()
                record.id = transaction.userFeeId
                val intent = Intent(activity, PaymentsInstallmentsActivity::class.java)
                intent.putExtra("param_fee_record", record)
                startActivityForResult(intent, 13222)
                paidSheet?.dismiss()
            }
        }
    }

    /**
     * Student view of an unpaid instalment: the date line and the tutor actions are hidden, and
     * only the pay actions remain.
     */
    fun bindUnpaidDetails(transaction: FeeTransaction) {
        nameView?.text = transaction.transactionName
        installmentView?.text = String.format(
            Locale.getDefault(),
            getString(R.string.installment_number),
            transaction.instalmentNumber
        )
        dateView?.visibility = View.GONE
        val total =
            CountFormatter.getAmountWithTax(transaction.discountedAmount, transaction.taxType, transaction.taxValue)
        amountView?.text = AccessModes.getInstance().format(total.toString())
        dueDateView?.text = DateUtils2.formatDate(
            transaction.dueDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            DateUtils2.DATE_FORMAT
        )

        if (!TextUtils.isEmpty(transaction.remarks)) {
            notesView?.visibility = View.VISIBLE
            notesView?.text = String.format(
                Locale.getDefault(),
                "%s%s",
                getString(R.string.notes_with_colon),
                transaction.remarks
            )

        } else {
            notesView?.visibility = View.GONE
        }
        editView?.visibility = View.GONE
        recordPaymentView?.visibility = View.GONE
        sendReminderView?.visibility = View.GONE
        // The default label is set first, then replaced by pay_full_fees when the EMI option is
        // on, so the label matches the layout shown.
        payFeesView?.text = getString(R.string.pay_fees)
        if (transaction.ezEMIActive == Constants.Answer.YES.value) {
            payFeesView?.text = getString(R.string.pay_full_fees)
            ezCredLayout?.visibility = View.VISIBLE
            // The sheet closes before the active check, so an inactive instalment ends with only a
            // toast.
            ezCredLayout?.setOnClickListener {
                unpaidSheet?.dismiss()
                if (transaction.isActive == Constants.Answer.YES.value) {
                    presenter.payWithEzEmi(transaction.id)
                } else {
                    showToast(getString(R.string.you_can_pay_fees_active_instalments_only))
                }
            }
        } else {
            ezCredLayout?.visibility = View.GONE
        }
        payFeesView?.visibility = View.VISIBLE
        // Only an active instalment opens PayFeeActivity, passed as a one-element list under
        // PARAM_TRANSACTIONS with code 776. The sheet closes in either case.
        payFeesView?.setOnClickListener {
            if (transaction.isActive == Constants.Answer.YES.value) {
                val intent = Intent(activity, PayFeeActivity::class.java)
                val transactions = ArrayList<FeeTransaction>()
                transactions.add(transaction)
                intent.putParcelableArrayListExtra("PARAM_TRANSACTIONS", transactions)
                startActivityForResult(intent, 776)
            } else {
                showMessage(R.string.you_can_pay_fees_active_instalments_only)
            }
            unpaidSheet?.dismiss()
        }
    }

    /**
     * Tutor view of an unpaid instalment, with the edit, record-payment and reminder actions wired
     * and the pay button hidden.
     */
    fun bindDueDetails(transaction: FeeTransaction) {
        nameView?.text = transaction.student?.name
        installmentView?.text =
            String.format(
                Locale.getDefault(),
                getString(R.string.installment_name_number),
                transaction.transactionName,
                transaction.instalmentNumber
            )

        // Shows the due date relative to now at day granularity. For example, a due time 48 hours
        // ahead reads as two days from now. A ParseException from the parse propagates up to the
        // click listener.
        dateView?.text = DateUtils.getRelativeTimeSpanString(
            dateFormat?.parse(transaction.dueDate)!!.time,
            System.currentTimeMillis(),
            DateUtils.DAY_IN_MILLIS
        )
        val total = CountFormatter.getAmountWithTax(transaction.discountedAmount, transaction.taxType, transaction.taxValue)
        amountView?.text = AccessModes.getInstance().format(total.toString())
        dueDateView?.text =
            DateUtils2.formatDate(transaction.dueDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateUtils2.DATE_FORMAT)
        if (!TextUtils.isEmpty(transaction.remarks)) {
            notesView?.visibility = View.VISIBLE
            notesView?.text = String.format(
                Locale.getDefault(),
                "%s%s",
                getString(R.string.notes_with_colon),
                transaction.remarks
            )
        } else {
            notesView?.visibility = View.GONE
        }
        // Opens the instalments screen in the same way as the paid sheet's view-record action,
        // also with code 13222.
        editView?.setOnClickListener {
            val record = FeeRecord()
            record.id = transaction.userFeeId
            val intent = Intent(activity, PaymentsInstallmentsActivity::class.java)
            intent.putExtra("param_fee_record", record)
            startActivityForResult(intent, 13222)
            unpaidSheet?.dismiss()
        }
        // Recording a payment needs an active instalment. RecordPaymentActivity receives the whole
        // transaction and returns with code 4521.
        recordPaymentView?.setOnClickListener {
            if (transaction.isActive == Constants.Answer.YES.value) {
                val intent = Intent(activity, RecordPaymentActivity::class.java)
                intent.putExtra("param_fee_transaction", transaction)
                startActivityForResult(intent, 4521)
            } else {
                showMessage(R.string.make_instalment_active_first)
            }
            unpaidSheet?.dismiss()
        }
        sendReminderView?.setOnClickListener {
            if (transaction.isActive == Constants.Answer.YES.value) {
                // The reminder is keyed by the fee record id, the transaction id and the current
                // user's id from the presenter.
                presenter.sendReminder(transaction.userFeeId, transaction.id, presenter.getUserId())
            } else {
                showMessage(R.string.make_instalment_active_first)
            }
            unpaidSheet?.dismiss()
        }
        payFeesView?.visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each of the five codes started from this fragment reloads the list. resultCode is not
        // checked, so returning without a change also refetches.
        if (requestCode == 776 || requestCode == 991 || requestCode == 1234 ||
            requestCode == 4521 || requestCode == 13222
        ) {
            presenter.fetchPayments(metaData?.userId!!, tab?.tabCategory!!)
        }
    }

    /**
     * A receipt URL is needed before anything else; without one the user only sees a toast.
     */
    fun downloadReceipt(transaction: FeeTransaction) {
        if (!TextUtils.isEmpty(transaction.receiptUrl)) {
            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The download URL is nested in a Bundle under param_bundle rather than placed
                // directly in the intent extras.
                val intent = Intent(activity, DownloadPaymentReceiptService::class.java)
                val bundle = Bundle()
                bundle.putString("param_download_url", transaction.receiptUrl)
                intent.putExtra("param_bundle", bundle)
                requireActivity().startService(intent)
                showToast(R.string.receipt_being_downloaded_check_notification)
            } else {
                // Asks for the storage permission with request code 3; the presenter supplies the
                // permission array, spread as varargs.
                requestPermissions(
                    3, *presenter
                        .getPermissionRequests(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                )
            }
        } else {
            showToast(getString(R.string.receipt_not_available_currently))
        }
    }
}
