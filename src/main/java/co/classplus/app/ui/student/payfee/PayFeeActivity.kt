/*
 * Lists the passed instalments, one line each, and pays for them all together through one billing
 * purchase. The screen stays open afterwards and shows whether the payment went through.
 */
package co.classplus.app.ui.student.payfee

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import billing.BillingClient
import co.classplus.app.data.model.payments.transactions.FeeTransaction
import co.rios.vmkev.R

/**
 * Pays the instalments it was given. Paying is a purchase through the billing service, which
 * answers unpaid, so the screen never returns RESULT_OK.
 */
class PayFeeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plain)
        // A missing extra gives an empty list.
        val transactions = intent.getParcelableArrayListExtra<FeeTransaction>(PARAM_TRANSACTIONS).orEmpty()
        val content = findViewById<TextView>(R.id.tv_content)
        content.text = transactions.joinToString("\n") { getString(R.string.installment_name_number, it.transactionName, it.instalmentNumber) }
        findViewById<Button>(R.id.btn_action).apply {
            visibility = Button.VISIBLE
            setText(R.string.pay_fees)
            setOnClickListener {
                // The product id joins the ids: transactions 12 and 15 give fee_instalments_12_15,
                // so the same instalments in the same order make the same id.
                val paid = BillingClient.purchase("fee_instalments_" + transactions.joinToString("_") { it.id.toString() })
                content.setText(if (paid) R.string.payment_done else R.string.payment_not_done)
                // The result is set only when the purchase reports paid; otherwise the caller gets
                // RESULT_CANCELED.
                if (paid) setResult(RESULT_OK)
            }
        }
    }

    companion object {
        const val PARAM_TRANSACTIONS = "PARAM_TRANSACTIONS"
    }
}
