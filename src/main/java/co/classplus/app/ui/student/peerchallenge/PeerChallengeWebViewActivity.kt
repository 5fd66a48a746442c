package co.classplus.app.ui.student.peerchallenge

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

/**
 * Plain screen: a peer-challenge test's web page (PARAM_URL), titled with the batch (PARAM_TITLE).
 */
class PeerChallengeWebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra(PARAM_TITLE)
        val webView = WebView(this)
        setContentView(webView)
        intent.getStringExtra(PARAM_URL)?.let { webView.loadUrl(it) }
    }

    companion object {
        const val PARAM_URL = "PARAM_URL"
        const val PARAM_TEST_NAME = "PARAM_TEST_NAME"
        const val PARAM_TITLE = "PARAM_TITLE"
    }
}
