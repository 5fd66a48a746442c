/*
 * Exercises the Payments tab of a user's profile against a stub server seeded with one fee record
 * of three instalments. Each test signs in by mobile number, opens the profile of a given user id
 * and waits until the tab shows either rows or its empty state. Rows are read as text from the
 * recycler. A tapped row opens a bottom sheet whose actions are clicked, and the next started
 * activity or service is checked by class name and extras.
 */
package app.dalmero

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.classplus.app.ClassplusApplication
import co.classplus.app.ui.common.userprofile.UserProfileActivity
import co.classplus.app.ui.common.userprofile.paymentsfragment.paymentslisting.PaymentsListingActivity
import co.classplus.app.ui.student.payfee.PayFeeActivity
import co.classplus.app.ui.tutor.feemanagement.downloadreceipt.DownloadPaymentReceiptService
import co.classplus.app.ui.tutor.feemanagement.feerecord.FeeRecordActivity
import co.classplus.app.ui.tutor.feemanagement.feerecord.installments.PaymentsInstallmentsActivity
import co.classplus.app.ui.tutor.feemanagement.recordpayment.RecordPaymentActivity
import co.rios.vmkev.R
import co.rios.vmkev.signIn
import co.rios.vmkev.waitUntil
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.StubServer

/**
 * The tall screen lets the recycler lay out every row, since rows() reads only the children that
 * are attached.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class PaymentsFragmentTest {

    private val app get() = RuntimeEnvironment.getApplication() as ClassplusApplication
    private val server = StubServer.start(app.getString(R.string.api_base_url), SEED)

    @After
    fun stopServer() = server.stop()

    /** Signs in as [mobile] and opens the Payments tab of user [userId]'s profile. */
    private fun paymentsOf(mobile: String, userId: Int): PaymentsFragment {
        signIn(app, server, mobile)
        val profile = Robolectric.buildActivity(UserProfileActivity::class.java, UserProfileActivity.createIntent(app, userId)).setup().get()
        // The tab is ready once the fragment has a view and shows either the empty layout or at
        // least one item; both count, so the empty-state test does not hang.
        waitUntil { (profile.supportFragmentManager.findFragmentByTag("PAYMENTS") as? PaymentsFragment)?.let { it.view != null &&
            (it.binding.emptyLayout.root.visibility == View.VISIBLE || it.binding.recyclerView.adapter!!.itemCount > 0) } == true }
        return profile.supportFragmentManager.findFragmentByTag("PAYMENTS") as PaymentsFragment
    }

    private fun rows(fragment: PaymentsFragment): List<View> {
        val list = fragment.binding.recyclerView
        waitUntil { list.childCount > 0 }
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Section headers are plain TextViews and give their own text; other rows are joined as
     * title|amount|date.
     */
    private fun View.text(): String = (this as? TextView)?.text?.toString()
        ?: "${findViewById<TextView>(R.id.tv_title).text}|${findViewById<TextView>(R.id.tv_amount).text}|${findViewById<TextView>(R.id.tv_date).text}"

    /**
     * The !! fails if the latest dialog holds no tv_name, that is, when no sheet opened.
     */
    private fun sheet(): View = (ShadowDialog.getLatestDialog() as BottomSheetDialog).findViewById<View>(R.id.tv_name)!!.rootView

    /**
     * nextStartedActivity takes the intent off Robolectric's queue, so each call returns the
     * following start.
     */
    private fun started(): Intent = shadowOf(app).nextStartedActivity

    @Test
    fun tutorSeesSummaryAndInstalmentsAndRefreshes() {
        val tab = paymentsOf("9000000001", 2)
        val texts = rows(tab).map { it.text() }
        // The first tiles sum up instalments: the amount is the discounted 4500 plus the record's
        // tax of 18, 4500 × 1.18 = 5310, and the date slot holds the instalment count.
        assertEquals("Paid|₹5,310.00|1 instalments", texts[0])
        assertEquals("Due|₹5,310.00|1 instalments", texts[1])
        // drop(3) skips the three tiles; then each section header is followed by its instalments.
        // Instalment 2 is unpaid and active, 3 is inactive, and 1 is paid and shows its receipt
        // date, a day after its due date.
        assertEquals(listOf("Due", "Maths fees · Instalment 2|₹5,310.00|01 Dec 2020", "Upcoming",
            "Maths fees · Instalment 3|₹5,310.00|01 Feb 2099", "Paid", "Maths fees · Instalment 1|₹5,310.00|02 Oct 2020"), texts.drop(3))

        // setRefreshing does not call the listener, so the private mListener is read by reflection
        // and onRefresh is called directly; exactly one more fetch is expected.
        val before = server.requests.count { it == "GET v2/fees/users/2/payments" }
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(tab.binding.swipeRefreshLayout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitUntil { !tab.binding.swipeRefreshLayout.isRefreshing }
        assertEquals(before + 1, server.requests.count { it == "GET v2/fees/users/2/payments" })

        // a summary tile opens the listing of its instalments
        rows(tab)[1].performClick()
        val listing = started()
        assertEquals(PaymentsListingActivity::class.java.name, listing.component!!.className)
        // The second tile, the Due one, passes summary type 2 to the listing.
        assertEquals(2, listing.getIntExtra(PaymentsListingActivity.PARAM_SUMMARY_TYPE, 0))
    }

    @Test
    fun emptyStateOffersARecordToTutorsWithAccess() {
        // User 4 is in the batch but has no fee record, so the tab shows its empty state with a
        // button that starts a record.
        val tab = paymentsOf("9000000001", 4)
        assertEquals("No payment records", tab.binding.emptyLayout.titleText.text.toString())
        tab.binding.emptyLayout.actionButton.performClick()
        assertEquals(FeeRecordActivity::class.java.name, started().component!!.className)

        // a student without fee records: nothing to add
        val own = paymentsOf("9000000004", 4)
        // For the student the title comes from resources and the action button is hidden.
        assertEquals(app.getString(R.string.you_dont_have_any_transactions_to_show), own.binding.emptyLayout.titleText.text.toString())
        assertEquals(View.GONE, own.binding.emptyLayout.actionButton.visibility)
    }

    @Test
    fun tutorSheetsOfPaidAndDueInstalments() {
        val tab = paymentsOf("9000000001", 2)
        // The last row is the paid instalment 5011; its sheet shows the record's student and the
        // taxed amount.
        rows(tab).last().performClick()
        waitUntil { true }
        assertEquals("Ravi Kumar", sheet().findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("₹5,310.00", sheet().findViewById<TextView>(R.id.tv_amount).text.toString())
        // Granting storage first makes the receipt click start the download service rather than
        // ask for permission; the service's bundle carries the seeded receiptUrl.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE")
        sheet().findViewById<View>(R.id.tv_download_receipt).performClick()
        val service = shadowOf(app).nextStartedService
        assertEquals(DownloadPaymentReceiptService::class.java.name, service.component!!.className)
        assertEquals("http://127.0.0.1:18080/files/r.pdf", service.getBundleExtra("param_bundle")!!.getString("param_download_url"))
        // The row is tapped again so the next action starts from a newly opened sheet.
        rows(tab).last().performClick()
        waitUntil { true }
        sheet().findViewById<View>(R.id.tv_view_record).performClick()
        assertEquals(PaymentsInstallmentsActivity::class.java.name, started().component!!.className)

        // the due one: amount with the record's tax; record payment; send reminder (by this tutor)
        rows(tab)[4].performClick()
        waitUntil { true }
        assertEquals("₹5,310.00", sheet().findViewById<TextView>(R.id.tv_amount).text.toString())
        sheet().findViewById<View>(R.id.tv_record_payment).performClick()
        assertEquals(RecordPaymentActivity::class.java.name, started().component!!.className)
        rows(tab)[4].performClick()
        waitUntil { true }
        sheet().findViewById<View>(R.id.tv_send_reminder).performClick()
        // startsWith lets the reminder request carry a query string; it targets record 501 and
        // instalment 5012.
        waitUntil { server.requests.any { it.startsWith("POST v2/fees/records/501/instalments/5012/reminders") } }
        waitUntil { ShadowToast.getTextOfLatestToast() == "Reminder sent successfully" }
    }

    @Test
    fun studentPaysOrTriesEmiAndStaysUnpaid() {
        // The parent, whose child has studentId 21, views user 2's payments; instalment 5012 has
        // ezEMIActive 1, so the EMI option shows.
        val tab = paymentsOf("9000000003", 2)
        rows(tab)[4].performClick()
        waitUntil { true }
        assertEquals(View.VISIBLE, sheet().findViewById<View>(R.id.ll_pay_fees_with_ez_cred).visibility)
        sheet().findViewById<View>(R.id.tv_pay_fees).performClick()
        val pay = started()
        assertEquals(PayFeeActivity::class.java.name, pay.component!!.className)
        // PayFeeActivity is built from the started intent; pressing its action without completing
        // a payment shows payment_not_done.
        val payFee = Robolectric.buildActivity(PayFeeActivity::class.java, pay).setup().get()
        payFee.findViewById<View>(R.id.btn_action).performClick()
        assertEquals(app.getString(R.string.payment_not_done), payFee.findViewById<TextView>(R.id.tv_content).text.toString())

        rows(tab)[4].performClick()
        waitUntil { true }
        sheet().findViewById<View>(R.id.ll_pay_fees_with_ez_cred).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Payment not completed" }
        // The EMI path posts to the instalment's ezemi route and, with no payment completed, ends
        // in a toast.
        assertTrue(server.requests.contains("POST v2/fees/instalments/5012/ezemi"))
    }

    companion object {
        /**
         * The PAYMENTS tab is listed for userTypes [1]. Record 501 belongs to user 2 and covers a
         * paid, a due and an inactive instalment, while user 4 has no record at all.
         */
        val SEED = """
            {"profileTabs": [{"tabCategory": "PAYMENTS", "title": "Payments", "userTypes": [1]}],
             "profileSections": [],
             "feeRecords": [{"id": 501, "name": "Maths fees", "studentUserId": 2, "tutorUserId": 1, "batchId": 101, "taxType": 2, "taxValue": 18,
               "instalments": [
                 {"id": 5011, "instalmentNumber": 1, "amount": 5000, "discountedAmount": 4500, "dueDate": "2020-10-01T00:00:00.000Z", "isPaid": 1,
                  "isActive": 1, "receiptDate": "2020-10-02T10:00:00.000Z", "paymentMode": "cash", "receiptUrl": "http://127.0.0.1:18080/files/r.pdf"},
                 {"id": 5012, "instalmentNumber": 2, "amount": 5000, "discountedAmount": 4500, "dueDate": "2020-12-01T00:00:00.000Z", "isPaid": 0,
                  "isActive": 1, "ezEMIActive": 1},
                 {"id": 5013, "instalmentNumber": 3, "amount": 5000, "discountedAmount": 4500, "dueDate": "2099-02-01T00:00:00.000Z", "isPaid": 0,
                  "isActive": 0}]}],
             "organization": {"id": 1, "name": "Test Academy", "latestApkVersion": "1.0", "drawerOptions": []},
             "users": [
               {"id": 1, "name": "Asha Rao", "type": 3, "countryExt": "91", "mobile": "9000000001", "details": {"premiumStatus": 1, "termsAccepted": 1}},
               {"id": 2, "name": "Ravi Kumar", "type": 1, "countryExt": "91", "mobile": "9000000002", "details": {"studentId": 21}},
               {"id": 4, "name": "Priya Shah", "type": 1, "countryExt": "91", "mobile": "9000000004", "details": {"studentId": 22}},
               {"id": 3, "name": "Meena Kumar", "type": 2, "countryExt": "91", "mobile": "9000000003",
                "details": {"children": [{"studentId": 21, "name": "Ravi Kumar"}]}}],
             "batches": [{"id": 101, "batchCode": "MATH10", "name": "Maths Class 10", "tutorUserId": 1, "studentUserIds": [2, 4]}],
             "files": {}}
        """
    }
}
