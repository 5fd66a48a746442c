/*
 * Shows a yes/no question whose texts come from the arguments newInstance stores. The negative
 * button only closes the dialog, and the positive one calls the listener. The listener is a plain
 * field, not part of the arguments. When the system recreates the fragment it comes back as null,
 * and the positive answer then does nothing until setOnConfirmListener is called again.
 */
package dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/** A question with a negative and a positive answer; the positive one goes to the listener. */
class ConfirmDialogFragment : DialogFragment() {

    fun interface OnConfirmListener {
        fun onPositiveClick()
    }

    private var listener: OnConfirmListener? = null

    /**
     * Call this before the user answers. The positive handler reads the field at click time, so a
     * listener set after the dialog is shown is still used.
     */
    fun setOnConfirmListener(listener: OnConfirmListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireArguments throws if the fragment was built without newInstance, because only that
        // path sets the arguments.
        val args = requireArguments()
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString(ARG_TITLE))
            .setMessage(args.getString(ARG_MESSAGE))
            .setNegativeButton(args.getString(ARG_NEGATIVE), null)
            .setPositiveButton(args.getString(ARG_POSITIVE)) { _, _ -> listener?.onPositiveClick() }
            .create()
    }

    companion object {
        const val TAG = "ConfirmDialogFragment"
        private const val ARG_NEGATIVE = "negative"
        private const val ARG_POSITIVE = "positive"
        private const val ARG_MESSAGE = "message"
        private const val ARG_TITLE = "title"

        @JvmStatic
        fun newInstance(negative: String, positive: String, message: String, title: String?) = ConfirmDialogFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_NEGATIVE, negative)
                putString(ARG_POSITIVE, positive)
                putString(ARG_MESSAGE, message)
                putString(ARG_TITLE, title)
            }
        }
    }
}
