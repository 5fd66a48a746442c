/*
 * Shows a plain screen with the fixed link_student text; nothing is read from the intent.
 */
package co.classplus.app.ui.parent.linkstudent

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import co.rios.vmkev.R

/**
 * Where a parent links a student to their account.
 */
class SearchStudentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plain)
        findViewById<TextView>(R.id.tv_content).setText(R.string.link_student)
    }
}
