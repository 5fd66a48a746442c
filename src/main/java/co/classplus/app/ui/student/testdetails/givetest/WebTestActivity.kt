/*
 * Adds only keys: PARAM_URL has the same value as the base EXTRA_URL, so the base class loads it.
 */
package co.classplus.app.ui.student.testdetails.givetest

import co.classplus.app.ui.common.webview.WebViewActivity

/**
 * Plain screen: the web page where a student gives a test (PARAM_URL).
 */
class WebTestActivity : WebViewActivity() {

    companion object {
        const val PARAM_TEST = "PARAM_TEST"
        const val PARAM_URL = "PARAM_URL"
    }
}
