/*
 * Shows the paid-fees and outstanding-fees fragments in two containers, with the tab bar switching
 * which one is visible. As the outstanding fragment's listener, it shows the pay button while
 * instalments are selected and sends the selected transactions to PayFeeActivity. A RESULT_OK
 * return, or a purchase reported as paid, reloads both lists. Whether the viewer is not a tutor is
 * read once from the stored user type and passed to both fragments.
 */
package co.classplus.app.ui.tutor.feemanagement

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.constants.Constants
import app.feemanagement.paidfees.PaidFeesFragment
import app.fees.unpaid.UnpaidUpcomingFragment
import billing.BillingClient
import co.classplus.app.ClassplusApplication
import co.classplus.app.ui.student.payfee.PayFeeActivity
import co.rios.vmkev.R
import com.google.android.material.tabs.TabLayout

/**
 * The fee payments of a tutor's students, or of a parent's linked child: the paid and the
 * outstanding (unpaid and upcoming) instalments, one tab each. A student or parent can select
 * outstanding instalments (long press) and pay them together.
 */
class PaymentsActivity : AppCompatActivity(), UnpaidUpcomingFragment.FeeFragmentListener {

    /**
     * Readable from outside but assigned only in onCreate: the fragments are created on a fresh
     * start or found by tag after recreation.
     */
    lateinit var paidFees: PaidFeesFragment
        private set
    lateinit var outstanding: UnpaidUpcomingFragment
        private set
    private lateinit var paySelected: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payments)
        setTitle(R.string.payments)
        val isStudentParent = (application as ClassplusApplication).dataManager.getUserType() != Constants.UserRole.TUTOR.value
        // commitNow attaches both fragments before the tab and button setup. After recreation the
        // system restores them, and the tag lookups return those instances.
        if (savedInstanceState == null) {
            paidFees = PaidFeesFragment.newInstance(isStudentParent)
            outstanding = UnpaidUpcomingFragment.newInstance(isStudentParent)
            supportFragmentManager.beginTransaction()
                .add(R.id.fl_paid, paidFees, TAG_PAID)
                .add(R.id.fl_outstanding, outstanding, TAG_OUTSTANDING)
                .commitNow()
        } else {
            paidFees = supportFragmentManager.findFragmentByTag(TAG_PAID) as PaidFeesFragment
            outstanding = supportFragmentManager.findFragmentByTag(TAG_OUTSTANDING) as UnpaidUpcomingFragment
        }
        paySelected = findViewById(R.id.btn_pay_selected)
        paySelected.setOnClickListener {
            // The transactions are read from the outstanding list at click time, not when the
            // button was shown.
            startActivityForResult(Intent(this, PayFeeActivity::class.java)
                .putParcelableArrayListExtra(PayFeeActivity.PARAM_TRANSACTIONS, outstanding.getSelectedTransactions()), REQUEST_PAY)
        }
        // Page order must match tab order: position 0 shows fl_paid and position 1 shows
        // fl_outstanding. The listener is added after the tabs, so the first selection isn't
        // delivered and both containers keep their layout visibility until a tab is chosen.
        val pages = listOf(findViewById<View>(R.id.fl_paid), findViewById<View>(R.id.fl_outstanding))
        findViewById<TabLayout>(R.id.tab_layout).apply {
            addTab(newTab().setText(R.string.paid_fees))
            addTab(newTab().setText(R.string.outstanding_fees))
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) =
                    pages.forEachIndexed { i, page -> page.visibility = if (i == tab.position) View.VISIBLE else View.GONE }

                override fun onTabUnselected(tab: TabLayout.Tab) = Unit
                override fun onTabReselected(tab: TabLayout.Tab) = Unit
            })
        }
    }

    /** The lists load themselves; this screen keeps no fee data of its own. */
    override fun loadFeeData() = Unit

    /** Shown while outstanding instalments are selected. */
    override fun setRefreshEnabled(enabled: Boolean) {
        paySelected.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    /** Paying an instalment with EzEMI is a purchase: the billing stand-in answers unpaid. */
    override fun onInstalmentSelected(id: Int) {
        // The instalment id is appended to a fixed product prefix. A toast reports either outcome,
        // and only a paid result reloads the lists.
        val paid = BillingClient.purchase("ez_emi_instalment_$id")
        Toast.makeText(this, if (paid) R.string.payment_done else R.string.payment_not_done, Toast.LENGTH_SHORT).show()
        if (paid) onPaymentsChanged()
    }

    /** A payment went through: both lists load again. */
    fun onPaymentsChanged() {
        paidFees.reloadPayments()
        outstanding.reloadPayments(true)
    }

    @Deprecated("Activity result API")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request, or a cancelled payment, leaves both lists as they are.
        if (requestCode == REQUEST_PAY && resultCode == RESULT_OK) onPaymentsChanged()
    }

    private companion object {
        const val TAG_PAID = "paid_fees"
        const val TAG_OUTSTANDING = "outstanding_fees"
        const val REQUEST_PAY = 777
    }
}
