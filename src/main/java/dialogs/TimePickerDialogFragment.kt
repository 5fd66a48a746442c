/*
 * Shows the platform TimePickerDialog and passes the chosen hour and minute to a listener. The
 * start time and the listener are plain fields, so setTime and the listener setter must be called
 * before the dialog is shown. After recreation both are lost: the picker opens on the current time
 * and the choice goes nowhere.
 */
package dialogs

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/** Picks a time of day, starting on the time given (else now); tells the listener. */
class TimePickerDialogFragment : DialogFragment() {

    fun interface OnTimeSetListener {
        fun onTimeSet(hourOfDay: Int, minute: Int)
    }

    /**
     * Holds hour of day, minute and the 24-hour flag together; null means no time was given.
     */
    private var time: Triple<Int, Int, Boolean>? = null
    private var listener: OnTimeSetListener? = null

    fun setTime(hourOfDay: Int, minute: Int, is24Hour: Boolean) {
        time = Triple(hourOfDay, minute, is24Hour)
    }

    fun setTimeSetListener(listener: OnTimeSetListener) {
        this.listener = listener
    }

    /**
     * An alias of setTimeSetListener for callers that use the other name.
     */
    fun setOnTimeSetListener(listener: OnTimeSetListener) = setTimeSetListener(listener)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val now = java.util.Calendar.getInstance()
        // With no setTime call, the picker opens on the current hour and minute with a 12-hour
        // clock. For example, at 14:05 it shows 2:05 PM.
        val (hour, minute, is24) = time ?: Triple(now.get(java.util.Calendar.HOUR_OF_DAY), now.get(java.util.Calendar.MINUTE), false)
        // The lambda ignores the picker view and forwards hour and minute unchanged. A null
        // listener drops the choice.
        return TimePickerDialog(requireContext(), { _, h, m -> listener?.onTimeSet(h, m) }, hour, minute, is24)
    }

    companion object {
        const val TAG = "TimePickerDialogFragment"
    }
}
