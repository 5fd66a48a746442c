/*
 * Shows a list of options as a bottom-sheet dialog and reports the pick to a host. showItems
 * closes any sheet already open, then builds a Sheet whose rows call back with the given sheet id;
 * dismiss closes it. The holder keeps at most one sheet at a time.
 */
package bottomsheet

import android.app.Dialog
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import co.classplus.app.ui.common.bottomSheet.MyBottomSheetDTO
import com.google.android.material.bottomsheet.BottomSheetDialog

/** Receives the option picked on a BottomSheetFragment, with the sheet's id. */
interface FragmentHost {
    /**
     * sheetId is the one passed to showItems, so a host with several sheets can tell them apart.
     */
    fun onBottomSheetItemSelected(item: MyBottomSheetDTO, sheetId: String?)
}

/** A bottom sheet of options shown on the given fragment manager; a pick goes to the host. */
class BottomSheetFragment(private val manager: FragmentManager, private val host: FragmentHost, private val cancelable: Boolean) {

    private var sheet: Sheet? = null

    fun showItems(items: ArrayList<MyBottomSheetDTO>, sheetId: String) {
        // Closes the previous sheet first so that only one is open at a time.
        dismiss()
        sheet = Sheet().also {
            it.items = items
            it.onPick = { item -> host.onBottomSheetItemSelected(item, sheetId) }
            it.isCancelable = cancelable
            it.show(manager, TAG)
        }
    }

    fun dismiss() {
        // Dismissing is skipped when the sheet is not attached; the reference is cleared either
        // way.
        sheet?.takeIf { it.isAdded }?.dismiss()
        sheet = null
    }

    /**
     * items and onPick live only in fields and must be set before show. Tapping a row calls onPick
     * but does not close the sheet.
     */
    class Sheet : DialogFragment() {
        var items: List<MyBottomSheetDTO> = emptyList()
        var onPick: (MyBottomSheetDTO) -> Unit = {}

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val list = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
            items.forEach { item ->
                list.addView(TextView(requireContext()).apply {
                    text = item.text
                    setPadding(48, 32, 48, 32)
                    // The item's drawable, if it has one, sits at the row's left.
                    item.drawableRes?.let { setCompoundDrawablesWithIntrinsicBounds(it, 0, 0, 0) }
                    setOnClickListener { onPick(item) }
                })
            }
            return BottomSheetDialog(requireContext()).apply { setContentView(list) }
        }
    }

    companion object {
        const val TAG = "BottomSheetFragment"
    }
}
