/*
 * Two activities on the same plain layout: one shows the deep link's first parameter, and the
 * other shows nothing.
 */
package co.classplus.app.ui.common.store

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.constants.DeeplinkHandler
import co.rios.vmkev.R

/** Stand-in (plainest form): a course's details, showing the course id it was given. */
class CourseDetailsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plain)
        // EXTRA_PARAM_ONE is shown as given; when it is missing, the text is empty.
        findViewById<TextView>(R.id.tv_content).text = intent.getStringExtra(DeeplinkHandler.EXTRA_PARAM_ONE)
    }
}

/** Stand-in (plainest form): the course store opens and shows nothing yet. */
class StoreActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the layout is set; no extras are read.
        setContentView(R.layout.activity_plain)
    }
}
