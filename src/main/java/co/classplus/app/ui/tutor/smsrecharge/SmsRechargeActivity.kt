package co.classplus.app.ui.tutor.smsrecharge

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import billing.BillingClient
import co.rios.vmkev.R

/**
 * A tutor buys SMS credits; the purchase goes through the billing service.
 */
class SmsRechargeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plain)
        val content = findViewById<TextView>(R.id.tv_content)
        content.setText(R.string.sms_recharge)
        findViewById<Button>(R.id.btn_action).apply {
            visibility = Button.VISIBLE
            setText(R.string.recharge)
            setOnClickListener {
                content.setText(if (BillingClient.purchase(SMS_CREDITS)) R.string.payment_done else R.string.payment_not_done)
            }
        }
    }

    private companion object {
        const val SMS_CREDITS = "sms_credits"
    }
}
