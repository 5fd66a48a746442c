// Stand-in for the tooltip library (com.github.skydoves:balloon), which Maven Central doesn't
// serve: a popup with a text, shown under the anchor view. Only the members the app calls.
package com.skydoves.balloon

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

class Balloon private constructor(context: Context, text: String, dismissWhenTouchOutside: Boolean) {

    private val textView = TextView(context).apply {
        this.text = text
        setTextColor(Color.WHITE)
        setPadding(24, 16, 24, 16)
    }
    private val popup = PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
        setBackgroundDrawable(ColorDrawable(Color.DKGRAY))
        isOutsideTouchable = dismissWhenTouchOutside
    }

    fun showAlignBottom(anchor: View) = popup.showAsDropDown(anchor)

    class Builder(private val context: Context) {
        private var text = ""
        private var dismissWhenTouchOutside = true

        fun setText(value: String) = apply { text = value }
        fun setDismissWhenTouchOutside(value: Boolean) = apply { dismissWhenTouchOutside = value }
        fun build() = Balloon(context, text, dismissWhenTouchOutside)
    }
}
