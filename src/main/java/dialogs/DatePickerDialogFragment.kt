/*
 * Exposes the shared date picker under the name the paid-fees screen imports, preset to today.
 */
package dialogs

import java.util.Calendar

/** The date picker, under the name the paid-fees screen imports; it opens on today unless given a date. */
class DatePickerDialogFragment : app.datepicker.DatePickerDialogFragment() {

    init {
        // Runs at construction, so a later setDate replaces today. Calendar.MONTH counts from 0,
        // so January is 0.
        Calendar.getInstance().let { setDate(it.get(Calendar.YEAR), it.get(Calendar.MONTH), it.get(Calendar.DAY_OF_MONTH)) }
    }

    /**
     * A second name for setOnDateSetListener, kept for callers that use this spelling.
     */
    fun setDateSetListener(listener: OnDateSetListener) = setOnDateSetListener(listener)

    companion object {
        const val TAG = app.datepicker.DatePickerDialogFragment.TAG
    }
}
