/*
 * Asks for one line of text with a hint and a prefilled value, and hands the trimmed entry to the
 * listener. The positive button gets a null click handler when the dialog is built and is rewired
 * once the dialog is shown. This keeps the dialog open on an empty entry so an error can be shown,
 * and it also means submitting never closes the dialog by itself. Like the listener, whoever
 * receives the text must dismiss the dialog; after recreation the listener is null until it is set
 * again.
 */
package dialogs

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/** A one-line text entry (prefilled); submitting a non-empty text goes to the listener. */
class InputDialogFragment : DialogFragment() {

    fun interface OnSubmitListener {
        fun onSubmitClick(text: String)
    }

    private var listener: OnSubmitListener? = null

    fun setOnSubmitListener(listener: OnSubmitListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val input = EditText(requireContext()).apply {
            // Giving the EditText an id lets Android save and restore what was typed when the
            // dialog is recreated.
            id = android.R.id.edit
            hint = args.getString(ARG_HINT)
            setText(args.getString(ARG_PREFILL))
        }
        // Set on the fragment, where it decides whether Back or a tap outside closes the dialog.
        // Setting it on the AlertDialog would be overridden by the fragment.
        isCancelable = args.getBoolean(ARG_CANCELABLE)
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString(ARG_TITLE))
            .setView(input)
            .setNegativeButton(args.getString(ARG_NEGATIVE), null)
            .setPositiveButton(args.getString(ARG_POSITIVE), null)
            .create().apply {
                // getButton returns the button only after the dialog is shown, so the override has
                // to wait for OnShowListener.
                setOnShowListener {
                    getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                        // Trims before checking, so "   " counts as empty and "  Maths " is
                        // delivered as "Maths". On empty input the hint text becomes the field's
                        // error message.
                        val text = input.text.toString().trim()
                        if (text.isEmpty()) input.error = args.getString(ARG_HINT) else listener?.onSubmitClick(text)
                    }
                }
            }
    }

    companion object {
        const val TAG = "InputDialogFragment"
        private const val ARG_TITLE = "title"
        private const val ARG_NEGATIVE = "negative"
        private const val ARG_POSITIVE = "positive"
        private const val ARG_HINT = "hint"
        private const val ARG_CANCELABLE = "cancelable"
        private const val ARG_PREFILL = "prefill"

        @JvmStatic
        fun newInstance(title: String, negative: String, positive: String, hint: String, cancelable: Boolean, prefill: String) = InputDialogFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_TITLE, title)
                putString(ARG_NEGATIVE, negative)
                putString(ARG_POSITIVE, positive)
                putString(ARG_HINT, hint)
                putBoolean(ARG_CANCELABLE, cancelable)
                putString(ARG_PREFILL, prefill)
            }
        }
    }
}
