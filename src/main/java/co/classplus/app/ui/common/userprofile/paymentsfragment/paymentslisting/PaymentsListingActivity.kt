/*
 * Shows one summary tile's instalments: the title extra becomes the screen title, and the
 * instalments extra, a ready-made string, fills the single text view. createIntent is the one
 * place these extras are written, so callers should build the intent with it to get the keys
 * right.
 */
package co.classplus.app.ui.common.userprofile.paymentsfragment.paymentslisting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import co.rios.vmkev.R

/** Stand-in (plainest form): the listing of one summary tile's instalments shows what it was given. */
class PaymentsListingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plain)
        title = intent.getStringExtra(PARAM_TITLE)
        findViewById<TextView>(R.id.tv_content).text = intent.getStringExtra(PARAM_INSTALMENTS)
    }

    companion object {
        const val PARAM_SUMMARY_TYPE = "param_summary_type"
        const val PARAM_TITLE = "param_title"
        const val PARAM_INSTALMENTS = "param_instalments"
        const val PARAM_USER_ID = "param_user_id"
        const val PARAM_TAB_CATEGORY = "param_tab_category"

        /**
         * summaryType, userId and tabCategory travel in the same intent alongside the two extras
         * this screen displays.
         */
        fun createIntent(context: Context, summaryType: Int, title: String, instalments: String, userId: Int?, tabCategory: String?): Intent =
            Intent(context, PaymentsListingActivity::class.java).putExtra(PARAM_SUMMARY_TYPE, summaryType).putExtra(PARAM_TITLE, title)
                .putExtra(PARAM_INSTALMENTS, instalments).putExtra(PARAM_USER_ID, userId).putExtra(PARAM_TAB_CATEGORY, tabCategory)
    }
}
