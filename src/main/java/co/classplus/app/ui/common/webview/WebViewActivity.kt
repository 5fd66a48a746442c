/*
 * Fills the screen with a WebView and loads the URL found under urlExtra; subclasses change only
 * that extra's key. Without the extra, the page stays blank.
 */
package co.classplus.app.ui.common.webview

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the web page whose URL it was given.
 */
open class WebViewActivity : AppCompatActivity() {

    /** The extra that holds the URL. */
    protected open val urlExtra: String = EXTRA_URL

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        intent.getStringExtra(urlExtra)?.let { webView.loadUrl(it) }
    }

    companion object {
        const val EXTRA_URL = "PARAM_URL"
    }
}
