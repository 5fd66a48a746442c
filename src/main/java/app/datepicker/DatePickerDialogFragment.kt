/*
 * Collects a title, a start date, optional bounds and a listener through setters, then builds a
 * platform DatePickerDialog from them in onCreateDialog. The setters must run before the dialog is
 * created, because onCreateDialog reads the fields only once. The chosen date goes to the
 * listener, or is dropped when no listener is set.
 */
package app.datepicker

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/** Picks a date between the min and max dates, starting on the date given; tells the listener. */
open class DatePickerDialogFragment : DialogFragment() {

    fun interface OnDateSetListener {
        fun onDateSet(year: Int, monthOfYear: Int, dayOfMonth: Int)
    }

    private var title: String? = null
    private var year = 0
    private var month = 0
    private var day = 1
    private var minDate: Long? = null
    private var maxDate: Long? = null
    private var listener: OnDateSetListener? = null

    fun setTitle(title: String) {
        this.title = title
    }

    /**
     * month is zero-based, as DatePickerDialog expects: 0 is January and 11 is December.
     */
    fun setDate(year: Int, month: Int, day: Int) {
        this.year = year
        this.month = month
        this.day = day
    }

    fun setMinDate(millis: Long) {
        minDate = millis
    }

    fun setMaxDate(millis: Long) {
        maxDate = millis
    }

    fun setOnDateSetListener(listener: OnDateSetListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        DatePickerDialog(requireContext(), { _, y, m, d -> listener?.onDateSet(y, m, d) }, year, month, day).apply {
            setTitle(title)
            // The bounds are in milliseconds and are applied only when set; otherwise the picker
            // keeps its own limits.
            minDate?.let { datePicker.minDate = it }
            maxDate?.let { datePicker.maxDate = it }
        }

    companion object {
        const val TAG = "DatePickerDialogFragment"
    }
}
