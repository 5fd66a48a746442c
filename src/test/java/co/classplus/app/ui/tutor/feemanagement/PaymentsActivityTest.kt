/*
 * Exercises the payments screen's paid and outstanding lists end to end against a StubServer
 * seeded with two fee records. Each test signs in as the tutor or the parent, opens the screen
 * through the home drawer and waits until both lists and both totals have loaded. The test then
 * drives real views: scrolling, swipe refresh, the filter sheets, date pickers, search and row
 * sheets. It asserts on adapter contents, bound text, toasts, started intents and the request log
 * the server keeps. The private helpers shield every step from asynchronous loading by waiting for
 * rows, dialogs and presenters to settle before acting.
 */
package co.classplus.app.ui.tutor.feemanagement

import android.Manifest
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.common.BaseHomeActivity
import app.common.ResourceStatus
import app.datepicker.DatePickerDialogFragment
import app.feemanagement.paidfees.PaidFeesFragment
import app.fees.unpaid.UnpaidUpcomingFragment
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.payments.feerecord.FeeRecord
import co.classplus.app.data.model.payments.transactions.FeeTransaction
import co.classplus.app.ui.student.payfee.PayFeeActivity
import co.classplus.app.ui.tutor.feemanagement.downloadreceipt.DownloadPaymentReceiptService
import co.classplus.app.ui.tutor.feemanagement.feerecord.installments.PaymentsInstallmentsActivity
import co.classplus.app.ui.tutor.feemanagement.recordpayment.RecordPaymentActivity
import co.rios.vmkev.R
import co.rios.vmkev.pickDate
import co.rios.vmkev.showsAdapter
import co.rios.vmkev.signIn
import co.rios.vmkev.waitUntil
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import payments.ui.FeeTransactionsPresenter
import server.StubServer
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class PaymentsActivityTest {

    /**
     * Read on every use rather than stored, so each test gets the application Robolectric built
     * for it.
     */
    private val app get() = RuntimeEnvironment.getApplication() as ClassplusApplication
    private lateinit var server: StubServer
    private lateinit var screen: ActivityController<PaymentsActivity>

    /**
     * A test that fails before openPayments assigns the server leaves it uninitialized, so it is
     * only stopped when set.
     */
    @After
    fun stopServer() {
        if (::server.isInitialized) server.stop()
    }

    /** Home as [mobile] → the drawer's Payments option → the payments screen with both lists loaded. */
    private fun openPayments(mobile: String, seed: String = SEED): PaymentsActivity {
        // Every call starts a fresh server, so a seed passed in replaces the data for this test
        // only.
        server = StubServer.start(app.getString(R.string.api_base_url), seed)
        signIn(app, server, mobile)
        val home = Robolectric.buildActivity(BaseHomeActivity::class.java).setup().get()
        // The drawer shows options only once user data has left LOADING and the organization
        // details have arrived.
        waitUntil { home.getViewModel().getAllUserData().value?.status != ResourceStatus.LOADING && home.getViewModel().getOrgDetailsResponse().value != null }
        home.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
        waitUntil { true }
        // The first drawer row is the seed's only option, whose user types 2 and 3 cover both the
        // parent and the tutor.
        home.binding.rvDrawerOptions.getChildAt(0).performClick()
        val intent = shadowOf(app).nextStartedActivity
        screen = Robolectric.buildActivity(PaymentsActivity::class.java, intent).setup()
        val activity = screen.get()
        // The first wait needs either list to have rows; the second then needs both presenters
        // idle.
        waitUntil { activity.paidFees.transactionsAdapter.itemCount > 0 || activity.outstanding.feeAdapter.itemCount > 0 }
        waitUntil { !activity.outstanding.presenter.isLoading() && activity.paidFees.presenter.let { !it.isLoading() } }
        // the totals come in their own answers
        waitUntil { activity.paidFees.binding.tvTotalAmount.text.isNotEmpty() && activity.outstanding.binding.tvTotalAmount.text.isNotEmpty() }
        return activity
    }

    /**
     * Tab index 1 holds the outstanding list; apply returns the activity so calls can chain.
     */
    private fun PaymentsActivity.showOutstanding() = apply {
        findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        waitUntil { true }
    }

    private val PaymentsActivity.paidRows get() = paidFees.transactionsAdapter.transactions
    private val PaymentsActivity.outstandingRows get() = outstanding.feeAdapter.transactions

    private fun scrollToEnd(scrollView: androidx.core.widget.NestedScrollView) {
        waitUntil { true }
        // Scrolling to the child's full height puts the end of the content in view, which the
        // lists treat as a request for the next page.
        scrollView.scrollTo(0, scrollView.getChildAt(0).height)
        // what a frame does after a scroll (the method is the framework's own, not public)
        android.view.ViewTreeObserver::class.java.getDeclaredMethod("dispatchOnScrollChanged").apply { isAccessible = true }
            .invoke(scrollView.viewTreeObserver)
    }

    /**
     * setRefreshing does not notify the listener, so the private mListener field is read and
     * onRefresh called as a swipe would.
     */
    private fun refresh(swipe: SwipeRefreshLayout) {
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    private fun rowText(list: RecyclerView, position: Int, id: Int): String {
        // Rows are bound asynchronously; reading before a holder exists for the position would
        // throw on the non-null assertion below.
        waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id).text.toString()
    }

    /**
     * Taps the row's item_container rather than the holder's root view, so the row's own click and
     * long-click handlers run.
     */
    private fun clickRow(list: RecyclerView, position: Int, long: Boolean = false) {
        waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.item_container)
        if (long) row.performLongClick() else row.performClick()
        waitUntil { true }
    }

    /** The filter sheet's view: ticks the named batches, picks the radio and applies when asked. */
    private fun filter(sheet: BottomSheetDialog, batches: List<String> = emptyList(), radio: Int? = null, apply: Boolean = true) {
        val list = sheet.findViewById<RecyclerView>(R.id.rv_batches)!!
        fun rows() = (0 until list.childCount).map { list.getChildAt(it) as TextView }
        // rows laid out since the sheet restored its ticks
        waitUntil { list.childCount > 0 && list.showsAdapter() && rows().count { it.text in batches } == batches.size }
        rows().filter { it.text in batches }.forEach { it.performClick() }
        radio?.let { sheet.findViewById<RadioButton>(it)!!.performClick() }
        // With apply false the sheet stays open, which lets a date radio open the pickers before
        // anything is applied.
        if (apply) sheet.findViewById<View>(R.id.btn_apply_payment_filter)!!.performClick()
        waitUntil { true }
    }

    private fun pickDate(activity: PaymentsActivity, title: Int, date: LocalDate) {
        val manager = activity.supportFragmentManager
        fun picker() = manager.findFragmentByTag(DatePickerDialogFragment.TAG) as DatePickerDialogFragment?
        waitUntil { picker()?.dialog?.isShowing == true }
        // The title tells the start picker from the end picker, so a date never lands in the wrong
        // one.
        assertEquals(app.getString(title), shadowOf(picker()!!.dialog as DatePickerDialog).title)
        manager.pickDate(date)
    }

    @Test
    fun paidFeesShowTotalsPageAsTheUserScrollsAndRefresh() {
        val activity = openPayments(TUTOR)
        val paid = activity.paidFees
        // 20 is the first page of the 25 paid instalments, 15 from the first record and 10 from
        // the second.
        assertEquals(20, activity.paidRows.size)
        // The asserted totals match 15 paid instalments at 1000 plus 10 at 1100 (the second record
        // carries taxValue 10), split between cash on odd instalment numbers and card on even
        // ones: 8000 plus 5500 in cash and 7000 plus 5500 by card.
        assertEquals(listOf("₹26,000", "₹13,500", "₹12,500"), listOf(paid.binding.tvTotalAmount, paid.binding.tvCashAmount, paid.binding.tvCardAmount).map { it.text.toString() })
        assertEquals("Ravi Kumar", rowText(paid.binding.rvPayments, 0, R.id.tv_name))
        assertEquals("₹1,000.00", rowText(paid.binding.rvPayments, 0, R.id.tv_amount))
        assertEquals("Maths fees · Instalment 1", rowText(paid.binding.rvPayments, 0, R.id.tv_installment))

        scrollToEnd(paid.binding.scrollView)
        waitUntil { activity.paidRows.size == 25 }
        // After the second page all 25 rows are in and no more pages remain, so the next scroll
        // must add nothing.
        assertFalse(paid.presenter.hasMorePages())
        scrollToEnd(paid.binding.scrollView)
        waitUntil { true }
        assertEquals(25, activity.paidRows.size)

        // refreshing loads the first page again in place of the list
        refresh(paid.binding.swipeRefresh)
        waitUntil { !paid.presenter.isLoading() }
        assertEquals(20, activity.paidRows.size)
        // Checking distinct rows shows the refreshed page replaced the list instead of being
        // appended to it.
        assertEquals(20, activity.paidRows.distinct().size)
    }

    @Test
    fun paidFeesSearchAndFilterByBatchAndDatesOnApply() {
        val activity = openPayments(TUTOR)
        val paid = activity.paidFees
        paid.binding.tvFilter.performClick()
        waitUntil { true }
        // choices take effect with Apply only
        filter(paid.filterSheet, listOf("Physics Class 11"), R.id.radio_btn_one, apply = false)
        paid.filterSheet.findViewById<View>(R.id.iv_close)!!.performClick()
        scrollToEnd(paid.binding.scrollView)
        waitUntil { activity.paidRows.size == 25 }
        assertTrue(activity.paidRows.any { it.transactionName == "Maths fees" })

        paid.binding.tvFilter.performClick()
        filter(paid.filterSheet, listOf("Physics Class 11"), R.id.radio_btn_one)
        // Seven Physics rows at 1100 give the 7,700 total.
        waitUntil { !paid.presenter.isLoading() && paid.binding.tvTotalAmount.text == "₹7,700" }
        assertEquals(7, activity.paidRows.size)
        assertTrue(activity.paidRows.all { it.transactionName == "Physics fees" })

        // a custom range from two date pickers
        paid.binding.tvFilter.performClick()
        waitUntil { true }
        // The third radio is the custom range; choosing it opens the start picker and then the end
        // picker.
        paid.filterSheet.findViewById<View>(R.id.radio_btn_three)!!.performClick()
        // Paid instalment n is dated n days ago, so ten to eight days back holds instalments 8 to
        // 10 of each record; with the Physics batch still ticked that leaves three rows worth
        // 3,300.
        pickDate(activity, R.string.start_date, TODAY.minusDays(10))
        pickDate(activity, R.string.end_date, TODAY.minusDays(8))
        // the rows and the total come in separate answers
        waitUntil { !paid.presenter.isLoading() && activity.paidRows.size == 3 && paid.binding.tvTotalAmount.text.toString() == "₹3,300" }

        // search runs on the typed text (debounced), within the batch filter
        paid.binding.searchLayout.searchView.setQuery("maths", false)
        waitUntil { paid.binding.llEmpty.visibility == View.VISIBLE }
        assertEquals(0, activity.paidRows.size)
        paid.binding.searchLayout.searchView.setQuery("phys", false)
        waitUntil { activity.paidRows.size == 10 }
    }

    @Test
    fun paidDetailsSheetDownloadsTheReceiptAndOpensTheFeeRecord() {
        val activity = openPayments(TUTOR)
        val paid = activity.paidFees
        clickRow(paid.binding.rvPayments, 0)
        assertTrue(paid.detailsSheet.isShowing)
        assertEquals("Paid by cash", paid.tvPaymentMode.text.toString())
        // Row 0 is instalment 1, paid the day before today, and the receipt date shows as
        // dd/MM/yyyy.
        assertEquals(TODAY.minusDays(1).let { "%02d/%02d/%d".format(it.dayOfMonth, it.monthValue, it.year) }, paid.tvReceiptDate.text.toString())

        // The permission is granted before the tap so the download goes on to start the service
        // instead of asking for access.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        paid.tvDownloadReceipt.performClick()
        val service = shadowOf(app).nextStartedService
        assertEquals(DownloadPaymentReceiptService::class.java.name, service.component!!.className)
        // The receipt address is built as id times 100 plus the instalment number, so the first
        // paid row gives 60101.
        assertEquals("http://127.0.0.1:18080/files/receipt-60101.pdf", service.getBundleExtra("param_bundle")!!.getString("param_download_url"))
        assertEquals(app.getString(R.string.receipt_being_downloaded_check_notification), ShadowToast.getTextOfLatestToast())

        // The details sheet hides after the download, so the row is opened again before viewing
        // its record.
        clickRow(paid.binding.rvPayments, 0)
        paid.tvViewRecord.performClick()
        val record = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(PaymentsInstallmentsActivity::class.java.name, record.component!!.className)
        // The started intent is built into a real screen to show the record it carries reaches the
        // installments activity.
        assertEquals(601, (record.getSerializableExtra("param_fee_record") as FeeRecord).id)
        val screen = Robolectric.buildActivity(PaymentsInstallmentsActivity::class.java, record).setup().get()
        assertEquals("Fee record 601", screen.findViewById<TextView>(R.id.tv_content).text.toString())
    }

    @Test
    fun outstandingFeesShowTheTotalPageRefreshAndFilter() {
        val activity = openPayments(TUTOR).showOutstanding()
        val outstanding = activity.outstanding
        // 26,300 is 12 outstanding at 1000 from the first record plus 13 at 1100 from the second,
        // counting inactive instalments too.
        assertEquals("₹26,300", outstanding.binding.tvTotalAmount.text.toString())
        assertEquals(20, activity.outstandingRows.size)
        // The first outstanding row is instalment 16 of the first record, due two days ago, the
        // earliest due date in the seed.
        assertEquals(TODAY.minusDays(2).toString(), activity.outstandingRows[0].dueDate!!.take(10))
        assertEquals("2 days ago", rowText(outstanding.binding.recyclerView, 0, R.id.tv_due_date))
        scrollToEnd(outstanding.binding.scrollView)
        // the page's total comes in its own answer, which would otherwise follow the filtered one
        waitUntil { activity.outstandingRows.size == 25 && !(outstanding.presenter as FeeTransactionsPresenter<*>).summaryLoading }

        outstanding.binding.filterButton.performClick()
        filter(outstanding.filterSheet, listOf("Maths Class 10"), R.id.radio_btn_one)
        waitUntil { !outstanding.presenter.isLoading() && outstanding.binding.tvTotalAmount.text == "₹3,000" }
        assertEquals(3, activity.outstandingRows.size)

        refresh(outstanding.binding.swipeRefresh)
        // Refresh drops the batch filter: the total and the first page of 20 come back.
        waitUntil { !outstanding.presenter.isLoading() && outstanding.binding.tvTotalAmount.text == "₹26,300" }
        assertEquals(20, activity.outstandingRows.size)

        outstanding.binding.searchLayout.searchView.setQuery("arjun", false)
        // The search matches the second record's student, whose 13 outstanding instalments all
        // load.
        waitUntil { activity.outstandingRows.size == 13 }
        assertTrue(activity.outstandingRows.all { it.student!!.name == "Arjun Das" })
    }

    @Test
    fun upcomingFeesLoadInPagesOfTwentyBehindOneIndicator() {
        val activity = openPayments(TUTOR).showOutstanding()
        val presenter = activity.outstanding.presenter as FeeTransactionsPresenter<*>
        // After the first page the presenter's offset is 20 and more pages remain.
        assertEquals(20, presenter.pageOffset)
        assertTrue(presenter.getHasMore())
        // The loading indicator is taken to be any shown dialog that is neither an alert nor a
        // bottom sheet; it existed for the first load and is hidden now.
        val indicator = ShadowDialog.getShownDialogs().filter { it !is AlertDialog && it !is BottomSheetDialog }
        assertTrue(indicator.isNotEmpty() && indicator.none { it.isShowing })

        scrollToEnd(activity.outstanding.binding.scrollView)
        // Checked at once after the scroll, before any answer can arrive, so the page load is seen
        // in progress.
        assertTrue(presenter.isLoadingPage())
        // the indicator goes once the page and the total have both come
        waitUntil { !presenter.isLoadingPage() && indicator.none { it.isShowing } }
        assertEquals(25, activity.outstandingRows.size)
        // The offset is unchanged because the second page held only 5 rows, which also ends the
        // paging.
        assertEquals(20, presenter.pageOffset)
        assertFalse(presenter.getHasMore())
    }

    @Test
    fun tutorEditsRecordsPaymentAndSendsAReminder() {
        val activity = openPayments(TUTOR).showOutstanding()
        val outstanding = activity.outstanding
        val list = outstanding.binding.recyclerView
        clickRow(list, 0)
        assertEquals("Ravi Kumar", outstanding.tvName.text.toString())
        outstanding.llEdit.performClick()
        val edit = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(PaymentsInstallmentsActivity::class.java.name, edit.component!!.className)
        assertEquals(601, (edit.getSerializableExtra("param_fee_record") as FeeRecord).id)

        clickRow(list, 0)
        outstanding.tvRecordPayment.performClick()
        val record = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(RecordPaymentActivity::class.java.name, record.component!!.className)
        // Instalment ids are the record id times 100 plus the instalment number, so the first
        // outstanding instalment of record 601, number 16, is 60116.
        assertEquals(60116, record.getParcelableExtra<FeeTransaction>("param_fee_transaction")!!.id)

        clickRow(list, 0)
        outstanding.tvSendReminder.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.reminder_sent_successfully) }
        // The reminder request names both the record and the instalment.
        assertTrue("POST v2/fees/records/601/instalments/60116/reminders" in server.requests)

        // an inactive instalment takes no reminder
        val inactive = activity.outstandingRows.indexOfFirst { it.isActive == 0 }
        clickRow(list, inactive)
        outstanding.tvSendReminder.performClick()
        assertEquals(app.getString(R.string.make_instalment_active), ShadowToast.getTextOfLatestToast())
        // Only the earlier reminder reached the server; the inactive row was answered locally with
        // a toast.
        assertEquals(1, server.requests.count { it.endsWith("/reminders") })
    }

    @Test
    fun parentPaysInstalmentsAndBillingAnswersUnpaid() {
        val activity = openPayments(PARENT).showOutstanding()
        val outstanding = activity.outstanding
        val list = outstanding.binding.recyclerView
        // The parent's one child is student 21, the student of the first record, so only its 12
        // outstanding instalments show.
        assertEquals(12, activity.outstandingRows.size)
        assertEquals("Maths fees", rowText(list, 0, R.id.tv_name))

        // the EzEMI instalment: both ways of paying go through billing, which answers unpaid
        clickRow(list, 0)
        // Instalment 60116, the first one due, is the only one in the record seeded with
        // ezEMIActive 1, so this pay option shows for it.
        assertEquals(View.VISIBLE, outstanding.llPayFeesWithEzCred.visibility)
        outstanding.llPayFeesWithEzCred.performClick()
        assertEquals(app.getString(R.string.payment_not_done), ShadowToast.getTextOfLatestToast())
        clickRow(list, 0)
        outstanding.tvPayFees.performClick()
        val pay = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(PayFeeActivity::class.java.name, pay.component!!.className)
        assertEquals(listOf(60116), pay.getParcelableArrayListExtra<FeeTransaction>("PARAM_TRANSACTIONS")!!.map { it.id })
        val payFee = Robolectric.buildActivity(PayFeeActivity::class.java, pay).setup().get()
        payFee.findViewById<View>(R.id.btn_action).performClick()
        assertEquals(app.getString(R.string.payment_not_done), payFee.findViewById<TextView>(R.id.tv_content).text.toString())
        // The pay screen reports the failure in its content and returns RESULT_CANCELED to the
        // payments screen.
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(payFee).resultCode)

        // a long press starts selecting instalments to pay together
        val payTogether = activity.findViewById<View>(R.id.btn_pay_selected)
        assertEquals(View.GONE, payTogether.visibility)
        // The long press selects row 0 and the plain click then adds row 1 instead of opening its
        // sheet.
        clickRow(list, 0, long = true)
        clickRow(list, 1)
        assertEquals(View.VISIBLE, payTogether.visibility)
        payTogether.performClick()
        val together = shadowOf(activity).nextStartedActivityForResult.intent
        // The ids are sorted because only which instalments are sent is checked, not their order.
        assertEquals(listOf(60116, 60117), together.getParcelableArrayListExtra<FeeTransaction>("PARAM_TRANSACTIONS")!!.map { it.id }.sorted())
    }

    @Test
    fun paidCustomRangeStaysWhenTheSheetReopensAndRefreshShowsAllAgain() {
        val activity = openPayments(TUTOR)
        val paid = activity.paidFees
        paid.binding.tvFilter.performClick()
        filter(paid.filterSheet, radio = R.id.radio_btn_one)
        // Once the first radio is applied the list holds 14 rows.
        waitUntil { !paid.presenter.isLoading() && activity.paidRows.size == 14 }
        paid.binding.tvFilter.performClick()
        filter(paid.filterSheet, radio = R.id.radio_btn_three, apply = false)
        // Fifteen days back to yesterday covers every paid instalment of both records, 25 in all,
        // of which the first page shows 20.
        pickDate(activity, R.string.start_date, TODAY.minusDays(15))
        pickDate(activity, R.string.end_date, TODAY.minusDays(1))
        waitUntil { !paid.presenter.isLoading() && activity.paidRows.size == 20 }

        paid.binding.tvFilter.performClick()
        waitUntil { true }
        // Reopening the sheet still shows the custom range chosen, and closing it keeps that
        // filter while the next page loads.
        assertTrue(paid.filterSheet.findViewById<RadioButton>(R.id.radio_btn_three)!!.isChecked)
        paid.filterSheet.findViewById<View>(R.id.iv_close)!!.performClick()
        scrollToEnd(paid.binding.scrollView)
        waitUntil { !paid.presenter.isLoading() && activity.paidRows.size == 25 }

        refresh(paid.binding.swipeRefresh)
        waitUntil { !paid.presenter.isLoading() }
        // Refresh clears the range and reloads the first 20 rows, with no duplicates.
        assertEquals(20, activity.paidRows.size)
        assertEquals(20, activity.paidRows.distinct().size)
    }

    @Test
    fun aCustomRangeLeavesOutTheBatchesUntickedInTheSheet() {
        val activity = openPayments(TUTOR)
        val paid = activity.paidFees
        paid.binding.tvFilter.performClick()
        filter(paid.filterSheet, listOf("Physics Class 11"))
        // Ticking Physics alone leaves its 10 paid rows.
        waitUntil { !paid.presenter.isLoading() && activity.paidRows.size == 10 }
        paid.binding.tvFilter.performClick()
        // Passing Physics again clicks it a second time and unticks it, so the range below applies
        // to both records: instalments 8 to 10 of each, six rows worth 3000 plus 3300.
        filter(paid.filterSheet, listOf("Physics Class 11"), R.id.radio_btn_three, apply = false)
        pickDate(activity, R.string.start_date, TODAY.minusDays(10))
        pickDate(activity, R.string.end_date, TODAY.minusDays(8))
        waitUntil { !paid.presenter.isLoading() && activity.paidRows.size == 6 && paid.binding.tvTotalAmount.text.toString() == "₹6,300" }

        val outstanding = activity.showOutstanding().outstanding
        outstanding.binding.filterButton.performClick()
        filter(outstanding.filterSheet, listOf("Physics Class 11"))
        waitUntil { !outstanding.presenter.isLoading() && activity.outstandingRows.size == 13 }
        outstanding.binding.filterButton.performClick()
        // Physics is unticked the same way; from five days ago to today only the first record has
        // dues (instalments 16 to 18, due two days ago to today), since the second record's first
        // due date is tomorrow.
        filter(outstanding.filterSheet, listOf("Physics Class 11"), R.id.radio_btn_three, apply = false)
        pickDate(activity, R.string.start_date, TODAY.minusDays(5))
        pickDate(activity, R.string.end_date, TODAY)
        waitUntil { !outstanding.presenter.isLoading() && activity.outstandingRows.size == 3 }
        assertTrue(activity.outstandingRows.all { it.transactionName == "Maths fees" })
    }

    @Test
    fun rowsTappedWhileTheirListReloadsOpenNothing() {
        val activity = openPayments(TUTOR).showOutstanding()
        val paid = activity.paidFees
        val outstanding = activity.outstanding
        // The row views are captured before the reloads so the taps hit rows whose lists are
        // reloading.
        val rows = listOf(paid.binding.rvPayments, outstanding.binding.recyclerView).map { list ->
            waitUntil { list.findViewHolderForAdapterPosition(0) != null }
            list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.item_container)
        }
        refresh(paid.binding.swipeRefresh)
        refresh(outstanding.binding.swipeRefresh)
        rows.forEach { it.performClick() }
        assertFalse(paid.detailsSheet.isShowing || outstanding.detailSheet.isShowing)
        // Both lists still settle on their first page of 20 afterwards.
        waitUntil { !paid.presenter.isLoading() && !outstanding.presenter.isLoading() && activity.paidRows.size == 20 && activity.outstandingRows.size == 20 }
    }

    @Test
    fun anUnreadableDueDateStillBindsTheSheetToItsInstalment() {
        // A record with one instalment, due five days ago in a plain date form unlike the seed's
        // timestamps, put first in the record list by the text replace below.
        val bad = """{"id": 603, "name": "Chemistry fees", "studentUserId": 5, "tutorUserId": 1, "batchId": 102, "taxType": 0, "taxValue": 0,
            "instalments": [{"id": 60301, "instalmentNumber": 1, "amount": 900, "discountedAmount": 800, "isPaid": 0, "isActive": 1,
            "ezEMIActive": 0, "dueDate": "${TODAY.minusDays(5)}"}]}, """
        val activity = openPayments(TUTOR, SEED.replace("\"feeRecords\": [", "\"feeRecords\": [$bad")).showOutstanding()
        val outstanding = activity.outstanding
        val list = outstanding.binding.recyclerView
        // Its due date is the earliest, so its row sorts first despite the unreadable form.
        assertEquals(60301, activity.outstandingRows[0].id)
        // Opening another row first means the sheet must rebind to row 0, not keep the previous
        // instalment.
        clickRow(list, 1)
        outstanding.detailSheet.dismiss()
        clickRow(list, 0)
        assertEquals("Arjun Das", outstanding.tvName.text.toString())
        // The date field stays empty when the due date cannot be read, yet the record payment
        // still carries instalment 60301.
        assertEquals("", outstanding.tvDate.text.toString())
        outstanding.tvRecordPayment.performClick()
        val record = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(60301, record.getParcelableExtra<FeeTransaction>("param_fee_transaction")!!.id)
    }

    @Test
    fun aSearchClearedBeforeItRunsIsNotApplied() {
        val activity = openPayments(TUTOR).showOutstanding()
        listOf(activity.paidFees.binding.searchLayout.searchView, activity.outstanding.binding.searchLayout.searchView).forEach {
            it.setQuery("arjun", false)
            it.setQuery("", false)
        }
        // Real time passes beyond the search's debounce so a pending search would have run by now.
        Thread.sleep(800)
        waitUntil { !activity.paidFees.presenter.isLoading() && !activity.outstanding.presenter.isLoading() }
        assertEquals(20, activity.paidRows.size)
        assertEquals(20, activity.outstandingRows.size)
    }

    @Test
    fun aSearchTypedJustBeforeLeavingLoadsNothing() {
        val activity = openPayments(TUTOR)
        val requests = server.requests.size
        activity.paidFees.binding.searchLayout.searchView.setQuery("maths", false)
        activity.outstanding.binding.searchLayout.searchView.setQuery("arjun", false)
        // The activity is destroyed while both debounced searches are still pending.
        screen.pause().stop().destroy()
        Thread.sleep(800)
        waitUntil { true }
        // No request was made after the searches were typed, so neither fired after the screen
        // went away.
        assertEquals(requests, server.requests.size)
    }

    @Test
    fun failedRequestsShowTheErrorAndRetryRepeatsThem() {
        server = StubServer.start(app.getString(R.string.api_base_url), SEED)
        signIn(app, server, TUTOR)
        // the session has ended on the server
        app.getSharedPreferences("app_prefs", 0).edit().putString("access_token", "ended").commit()
        val activity = Robolectric.buildActivity(PaymentsActivity::class.java, Intent(app, PaymentsActivity::class.java)).setup().get()
        fun retries() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().filter { it.isShowing }
        // Four dialogs show, one for each failing request: the paid rows, the paid total, the
        // outstanding rows and the outstanding total.
        waitUntil { retries().size == 4 }
        assertTrue(retries().all { shadowOf(it).message == "Please log in again" })
        assertEquals(0, activity.paidRows.size + activity.outstandingRows.size)

        // Signing in again restores a working token before each dialog's retry is pressed.
        signIn(app, server, TUTOR)
        retries().forEach { it.getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        waitUntil {
            activity.paidRows.size == 20 && activity.outstandingRows.size == 20 &&
                activity.outstanding.binding.tvTotalAmount.text.isNotEmpty() && activity.paidFees.binding.tvTotalAmount.text.isNotEmpty()
        }
        assertEquals("₹26,300", activity.outstanding.binding.tvTotalAmount.text.toString())
        assertEquals("₹26,000", activity.paidFees.binding.tvTotalAmount.text.toString())
    }

    companion object {
        const val TUTOR = "9000000001"
        const val PARENT = "9000000003"
        /**
         * Read once when the class loads, so the seed's dates and every assertion share the same
         * day.
         */
        val TODAY: LocalDate = LocalDate.now()

        /**
         * A midnight UTC timestamp, already quoted, offset days from TODAY: -1 gives yesterday.
         */
        private fun day(offset: Long) = "\"${TODAY.plusDays(offset)}T00:00:00.000Z\""

        /** Record [id]: [paid] instalments paid on the days before today, then [due] outstanding from [firstDue] days on. */
        private fun record(id: Int, name: String, student: Int, batch: Int, tax: Int, paid: Int, due: Int, firstDue: Long) =
            """{"id": $id, "name": "$name", "studentUserId": $student, "tutorUserId": 1, "batchId": $batch, "taxType": ${if (tax > 0) 2 else 0}, "taxValue": $tax,
              "instalments": [""" + (1..paid + due).joinToString(",") { n ->
                val common = """"id": ${id * 100 + n}, "instalmentNumber": $n, "amount": 1200, "discountedAmount": 1000"""
                // Paid instalment n gets due and receipt dates n days back and alternates cash on
                // odd n with card on even n; among outstanding ones the first gets ezEMIActive 1
                // and the last isActive 0. Record 601 with 15 paid, 12 due and firstDue -2 thus
                // has 60101 to 60115 paid and 60116 to 60127 due from two days ago.
                if (n <= paid) """{$common, "isPaid": 1, "isActive": 1, "ezEMIActive": 0, "dueDate": ${day(-n.toLong())}, "receiptDate": ${day(-n.toLong())},
                    "paymentMode": "${if (n % 2 == 1) "cash" else "card"}", "receiptUrl": "http://127.0.0.1:18080/files/receipt-${id * 100 + n}.pdf"}"""
                else """{$common, "isPaid": 0, "isActive": ${if (n == paid + due) 0 else 1}, "ezEMIActive": ${if (n == paid + 1) 1 else 0},
                    "dueDate": ${day(firstDue + n - paid - 1)}}"""
            } + "]}"

        /**
         * The first record belongs to student user 2 in batch 101 with no tax; the second belongs
         * to student user 5 in batch 102 with taxValue 10 and dues starting tomorrow.
         */
        val SEED = """
            {"feeRecords": [${record(601, "Maths fees", 2, 101, 0, 15, 12, -2)}, ${record(602, "Physics fees", 5, 102, 10, 10, 13, 1)}],
             "organization": {"id": 1, "name": "Test Academy", "latestApkVersion": "1.0",
               "drawerOptions": [{"displayName": "Payments", "deeplinkModel": {"screen": "UTIL_PAYMENTS"}, "userTypes": [2, 3]}]},
             "users": [
               {"id": 1, "name": "Asha Rao", "type": 3, "countryExt": "91", "mobile": "$TUTOR", "details": {"termsAccepted": 1}},
               {"id": 2, "name": "Ravi Kumar", "type": 1, "countryExt": "91", "mobile": "9000000002", "details": {"studentId": 21}},
               {"id": 5, "name": "Arjun Das", "type": 1, "countryExt": "91", "mobile": "9000000005", "details": {"studentId": 23}},
               {"id": 3, "name": "Meena Kumar", "type": 2, "countryExt": "91", "mobile": "$PARENT", "details": {"children": [{"studentId": 21, "name": "Ravi Kumar"}]}}],
             "batches": [
               {"id": 101, "batchCode": "MATH10", "name": "Maths Class 10", "tutorUserId": 1, "studentUserIds": [2], "createdAt": "2026-01-05"},
               {"id": 102, "batchCode": "PHY11", "name": "Physics Class 11", "tutorUserId": 1, "studentUserIds": [5], "createdAt": "2026-02-10"}]}
        """
    }
}
