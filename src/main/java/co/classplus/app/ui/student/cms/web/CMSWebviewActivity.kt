/*
 * Loads its page from the PARAM_CMS_URL extra instead of the base key.
 */
package co.classplus.app.ui.student.cms.web

import co.classplus.app.ui.common.webview.WebViewActivity

/**
 * Plain screen: shows the web page of a test or its report (PARAM_CMS_URL).
 */
class CMSWebviewActivity : WebViewActivity() {

    /**
     * The override is set during construction, so it is ready when the base onCreate reads it.
     */
    override val urlExtra = PARAM_CMS_URL

    companion object {
        const val PARAM_CMS_URL = "PARAM_CMS_URL"
    }
}
