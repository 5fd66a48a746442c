/*
 * Shows the class title passed in EXTRA_TITLE as plain text.
 */
package app.live.upcoming

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import co.rios.vmkev.R

/** Editing a scheduled live class: a plain screen (the editor is not part of this app yet) showing the class. */
class LiveClassEditActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plain)
        // A missing title leaves the text empty.
        findViewById<TextView>(R.id.tv_content).text = intent.getStringExtra(EXTRA_TITLE)
    }

    companion object {
        const val EXTRA_ID = "live_class_id"
        const val EXTRA_TITLE = "live_class_title"
    }
}
