package dialogs

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/** Picks a time of day, starting on the time given; tells the listener. */
class TimePickerDialogFragment : DialogFragment() {

    fun interface OnTimeSetListener {
        fun onTimeSet(hourOfDay: Int, minute: Int)
    }

    private var hour = 0
    private var minute = 0
    private var is24Hour = false
    private var listener: OnTimeSetListener? = null

    fun setTime(hour: Int, minute: Int, is24Hour: Boolean) {
        this.hour = hour
        this.minute = minute
        this.is24Hour = is24Hour
    }

    fun setOnTimeSetListener(listener: OnTimeSetListener) {
        this.listener = listener
    }

    fun setTimeSetListener(listener: OnTimeSetListener) = setOnTimeSetListener(listener)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        TimePickerDialog(requireContext(), { _, h, m -> listener?.onTimeSet(h, m) }, hour, minute, is24Hour)

    companion object {
        const val TAG = "TimePickerDialogFragment"
    }
}
