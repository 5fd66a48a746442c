/*
 * A DialogFragment whose four texts travel in its arguments: newInstance sets them and
 * onCreateDialog reads them. It holds a single listener. setDialogListener wraps a DialogListener
 * so that the right button maps to positive and the left button to negative. A later setter call
 * replaces the earlier listener.
 */
package app.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/** Asks to confirm: a heading, a message, a left (cancel) and a right (confirm) button. */
class ConfirmDialog : DialogFragment() {

    interface DialogListener {
        fun onPositiveClick()
        fun onNegativeClick()
    }

    interface ConfirmDialogListener {
        fun onRightButtonClicked()
        fun onLeftButtonClicked()
    }

    /**
     * This stays null until a setter runs; until then, a click only closes the dialog.
     */
    private var listener: ConfirmDialogListener? = null

    fun setListener(listener: ConfirmDialogListener) {
        this.listener = listener
    }

    fun setDialogListener(listener: DialogListener) = setListener(object : ConfirmDialogListener {
        override fun onRightButtonClicked() = listener.onPositiveClick()
        override fun onLeftButtonClicked() = listener.onNegativeClick()
    })

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // This throws unless the fragment was made through newInstance or was otherwise given
        // arguments.
        val args = requireArguments()
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString(HEADING))
            .setMessage(args.getString(MESSAGE))
            .setNegativeButton(args.getString(LEFT)) { _, _ -> listener?.onLeftButtonClicked() }
            .setPositiveButton(args.getString(RIGHT)) { _, _ -> listener?.onRightButtonClicked() }
            .create()
    }

    companion object {
        private const val LEFT = "left"
        private const val RIGHT = "right"
        private const val HEADING = "heading"
        private const val MESSAGE = "message"

        /**
         * Each text may be null; it is stored as it is and read back with getString.
         */
        @JvmStatic
        fun newInstance(leftButton: String?, rightButton: String?, heading: String?, message: String?) = ConfirmDialog().apply {
            arguments = Bundle().apply {
                putString(LEFT, leftButton)
                putString(RIGHT, rightButton)
                putString(HEADING, heading)
                putString(MESSAGE, message)
            }
        }
    }
}
