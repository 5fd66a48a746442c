package co.classplus.app.ui.tutor.feemanagement.feerecord

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import co.rios.vmkev.R

/** Stand-in (plainest form): the new fee record screen opens and shows nothing yet. */
class FeeRecordActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plain)
        setTitle(R.string.add_payment_record)
    }
}
