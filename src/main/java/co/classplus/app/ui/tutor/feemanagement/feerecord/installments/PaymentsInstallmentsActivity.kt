package co.classplus.app.ui.tutor.feemanagement.feerecord.installments

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import co.classplus.app.data.model.payments.feerecord.FeeRecord
import co.rios.vmkev.R

/** A fee record's instalments, to view and edit; here it shows the record it was given. */
class PaymentsInstallmentsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plain)
        val record = intent.getSerializableExtra(PARAM_FEE_RECORD) as FeeRecord?
        findViewById<TextView>(R.id.tv_content).text = record?.let { getString(R.string.fee_record, it.id) }
    }

    companion object {
        const val PARAM_FEE_RECORD = "param_fee_record"
    }
}
