package co.classplus.app.ui.tutor.createtest

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import co.classplus.app.data.model.base.BatchBaseModel
import co.rios.vmkev.R

/**
 * Plain screen: creating a test for a batch (param_batch_details).
 */
class CreateTestActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plain)
        findViewById<TextView>(R.id.tv_content).text = intent.getParcelableExtra<BatchBaseModel>("param_batch_details")?.name
    }
}
