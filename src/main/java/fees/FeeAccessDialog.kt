/*
 * Builds a plain alert with the fee-access-disabled message and an OK button; the button's null
 * listener leaves the dialog to dismiss itself.
 */
package fees

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import co.rios.vmkev.R

/** Tells a tutor that fee management is off for the organisation. */
class FeeAccessDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext()).setMessage(R.string.fee_access_disabled).setPositiveButton(android.R.string.ok, null).create()

    companion object {
        // Tag for showing and finding this dialog.
        const val TAG = "FeeAccessDialog"
    }
}
