/*
 * Puts the PARAM_DOC_URL extra as text on a plain layout; nothing is loaded or rendered.
 */
package co.classplus.app.ui.common.pdfview

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import co.rios.vmkev.R

/**
 * The PDF viewer in its plainest form: it shows the address of the document it was given.
 */
class PdfViewerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plain)
        findViewById<TextView>(R.id.tv_content).text = intent.getStringExtra(PARAM_DOC_URL)
    }

    companion object {
        /**
         * Callers put the document address under this key; a missing extra leaves the text empty.
         */
        const val PARAM_DOC_URL = "PARAM_DOC_URL"
    }
}
