package co.classplus.app.utils

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The watermark over protected content: the signed-in user's name and contact, shown while the
 * organisation enables it. The text and switch are the same for every screen.
 */
class RevolveTextView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    init {
        text = watermark
        visibility = if (enabled) VISIBLE else GONE
    }

    companion object {
        var watermark: String = ""
            private set
        var enabled: Boolean = false
            private set

        @JvmStatic
        fun setDisplayText(text: String) {
            watermark = text
        }

        @JvmStatic
        fun setRevolveEnabled(enabled: Boolean) {
            this.enabled = enabled
        }
    }
}
