/*
 * Wraps the close and discard buttons of the cancel sheet. Inflation uses no parent, so the dialog
 * that shows the sheet supplies its container.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import co.rios.vmkev.R

/** The views of the cancel sheet (layout bottom_sheet_dialog). */
class BottomSheetDialogBinding private constructor(val root: View) {
    val closeButton: View = root.findViewById(R.id.close_button)
    val discardButton: View = root.findViewById(R.id.discard_button)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = BottomSheetDialogBinding(inflater.inflate(R.layout.bottom_sheet_dialog, null, false))
    }
}
