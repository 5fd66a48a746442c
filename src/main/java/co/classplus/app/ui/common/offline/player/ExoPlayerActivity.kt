/*
 * Shows the intent's data string, and shows or hides the watermark view from a flag held in the
 * companion object. The flag is read only in onCreate, so changing it later leaves an open player
 * as it is.
 */
package co.classplus.app.ui.common.offline.player

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import co.rios.vmkev.R

/**
 * The video player: shows the video it was given, under the watermark while that is enabled.
 */
class ExoPlayerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        findViewById<TextView>(R.id.tv_content).text = intent.dataString
        findViewById<TextView>(R.id.tv_watermark).visibility =
            if (isRevolveEnabled) TextView.VISIBLE else TextView.GONE
    }

    companion object {
        /**
         * Shared by all instances for the life of the process; only setRevolveEnabled changes it.
         */
        var isRevolveEnabled: Boolean = false
            private set

        @JvmStatic
        fun setRevolveEnabled(enabled: Boolean) {
            isRevolveEnabled = enabled
        }
    }
}
