package co.classplus.app.ui.student.cms.web

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

/**
 * Plain screen: shows the web page of a test or its report (PARAM_CMS_URL).
 */
class CMSWebviewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        intent.getStringExtra(PARAM_CMS_URL)?.let { webView.loadUrl(it) }
    }

    companion object {
        const val PARAM_CMS_URL = "PARAM_CMS_URL"
    }
}
