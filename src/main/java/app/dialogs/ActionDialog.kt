/*
 * Builds a platform AlertDialog in its constructor from the given texts and icon. Both buttons
 * report through one listener and pass back the caller's which value, so one listener can serve
 * several dialogs and tell them apart.
 */
package app.dialogs

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

/**
 * A dialog that asks for one action: icon, title, message, the action's button and, when
 * [showNegative], a second button. The listener hears which button was pressed, with [which].
 */
class ActionDialog(
    context: Context,
    private val which: Int,
    iconRes: Int,
    title: String,
    message: String,
    positiveText: String,
    listener: DialogClickListener,
    showNegative: Boolean,
    negativeText: String,
    cancelable: Boolean,
) : AlertDialog(context) {

    interface DialogClickListener {
        fun onPositiveClick(which: Int)
        fun onNegativeClick(which: Int)
    }

    init {
        setIcon(iconRes)
        setTitle(title)
        setMessage(message)
        setCancelable(cancelable)
        setButton(DialogInterface.BUTTON_POSITIVE, positiveText) { _, _ -> listener.onPositiveClick(which) }
        // Without showNegative, only the positive button exists and negativeText is not used.
        if (showNegative) setButton(DialogInterface.BUTTON_NEGATIVE, negativeText) { _, _ -> listener.onNegativeClick(which) }
    }
}
