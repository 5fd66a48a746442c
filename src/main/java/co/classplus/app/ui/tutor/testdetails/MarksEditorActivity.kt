package co.classplus.app.ui.tutor.testdetails

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import co.classplus.app.data.model.base.TestBaseModel
import co.rios.vmkev.R

/** Plain screen: editing the students' marks of an offline test (param_test). */
class MarksEditorActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plain)
        setTitle(R.string.edit_marks)
        findViewById<TextView>(R.id.tv_content).text = intent.getParcelableExtra<TestBaseModel>("param_test")?.testName
    }
}
