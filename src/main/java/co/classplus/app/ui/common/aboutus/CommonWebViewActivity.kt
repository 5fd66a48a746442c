/*
 * Builds its only view in code and loads the URL passed in the intent.
 */
package co.classplus.app.ui.common.aboutus

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

/** A web page (PARAM_URL) in a web view, in its plainest form. */
class CommonWebViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        // Without the extra, the web view stays blank.
        intent.getStringExtra("PARAM_URL")?.let { webView.loadUrl(it) }
    }
}
