package co.classplus.app.ui.student.testdetails.givetest

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

/**
 * Plain screen: the web page where a student gives a test (PARAM_URL).
 */
class WebTestActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        intent.getStringExtra(PARAM_URL)?.let { webView.loadUrl(it) }
    }

    companion object {
        const val PARAM_TEST = "PARAM_TEST"
        const val PARAM_URL = "PARAM_URL"
    }
}
