/*
 * Loads its page through the base class, whose extra key has the same value as PARAM_URL, then
 * titles the screen from PARAM_TITLE.
 */
package co.classplus.app.ui.student.peerchallenge

import android.os.Bundle
import co.classplus.app.ui.common.webview.WebViewActivity

/**
 * Plain screen: a peer-challenge test's web page (PARAM_URL), titled with the batch (PARAM_TITLE).
 */
class PeerChallengeWebViewActivity : WebViewActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set after super.onCreate, once the content view exists.
        title = intent.getStringExtra(PARAM_TITLE)
    }

    companion object {
        const val PARAM_URL = "PARAM_URL"
        const val PARAM_TEST_NAME = "PARAM_TEST_NAME"
        const val PARAM_TITLE = "PARAM_TITLE"
    }
}
