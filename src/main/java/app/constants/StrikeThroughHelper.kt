/*
 * Changes only the strike-through bit of a TextView's paint flags: OR sets it and AND with its
 * inverse clears it. The other flags keep their values, so repeating a call changes nothing more.
 */
package app.constants

import android.graphics.Paint
import android.widget.TextView

/** Strikes a text through (an original price) or clears it; applyStrikeThrough is the other name. */
object StrikeThroughHelper {
    @JvmStatic
    fun setStrikeThrough(strike: Boolean, textView: TextView) {
        textView.paintFlags = if (strike) textView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        else textView.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
    }

    @JvmStatic
    fun applyStrikeThrough(strike: Boolean, textView: TextView) = setStrikeThrough(strike, textView)
}
