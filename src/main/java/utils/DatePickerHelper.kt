/*
 * Builds a single-date Material picker in which both the months shown and the days that can be
 * picked are limited by the given bounds.
 */
package utils

import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.CompositeDateValidator
import com.google.android.material.datepicker.MaterialDatePicker

/** Date pickers limited to a range of days. */
object DatePickerHelper {
    /** A picker of one day between [startMillis] and [endMillis], [selectionMillis] selected. */
    fun createDatePicker(startMillis: Long, endMillis: Long, selectionMillis: Long): MaterialDatePicker<Long>? {
        // Both validators must pass, so days before startMillis or after endMillis are disabled.
        val validator = CompositeDateValidator.allOf(listOf(DateValidatorPointForward.from(startMillis), DateValidatorPointBackward.before(endMillis)))
        // Start and end bound the months the calendar can scroll to; openAt shows the month of the
        // selection first.
        val constraints = CalendarConstraints.Builder().setStart(startMillis).setEnd(endMillis)
            .setOpenAt(selectionMillis).setValidator(validator).build()
        return MaterialDatePicker.Builder.datePicker().setCalendarConstraints(constraints).setSelection(selectionMillis).build()
    }
}
