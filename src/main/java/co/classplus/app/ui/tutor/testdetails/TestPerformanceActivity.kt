package co.classplus.app.ui.tutor.testdetails

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import co.classplus.app.data.model.base.TestBaseModel
import co.rios.vmkev.R

/**
 * Plain screen: how a batch did in a test (param_test), for its tutors.
 */
class TestPerformanceActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plain)
        findViewById<TextView>(R.id.tv_content).text = intent.getParcelableExtra<TestBaseModel>("param_test")?.testName
    }
}
