/*
 * Shows only the name of the test passed under param_test; without that extra the screen is blank.
 */
package co.classplus.app.ui.student.testdetails

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import co.classplus.app.data.model.base.TestBaseModel
import co.rios.vmkev.R

/**
 * Plain screen: a student's performance in a test (param_test); PARAM_VIEW_ALL for every attempt.
 */
class StudentTestPerformanceActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plain)
        // The key is a literal here rather than a constant, so callers must use exactly
        // param_test.
        findViewById<TextView>(R.id.tv_content).text = intent.getParcelableExtra<TestBaseModel>("param_test")?.testName
    }

    companion object {
        const val PARAM_VIEW_ALL = "PARAM_VIEW_ALL"
    }
}
