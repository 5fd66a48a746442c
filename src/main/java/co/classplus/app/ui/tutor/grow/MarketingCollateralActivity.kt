package co.classplus.app.ui.tutor.grow

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.constants.DeeplinkHandler
import co.rios.vmkev.R

/**
 * A tutor's marketing material to edit and share (plain screen): videos when opened with "1",
 * posters otherwise.
 */
class MarketingCollateralActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plain)
        val videos = intent.getStringExtra(DeeplinkHandler.EXTRA_PARAM_ONE) == "1"
        findViewById<TextView>(R.id.tv_content).setText(if (videos) R.string.marketing_videos else R.string.marketing_posters)
    }
}
