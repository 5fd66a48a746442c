/*
 * Renames the base picker's setTitle and setDate and reuses its tag, so callers can use this tab's
 * names.
 */
package rb

/** The date picker under the names the performance tab uses. */
class DatePickerFragment : app.datepicker.DatePickerDialogFragment() {

    fun setTitleText(title: String) = setTitle(title)

    fun setInitialDate(year: Int, month: Int, day: Int) = setDate(year, month, day)

    companion object {
        const val TAG = app.datepicker.DatePickerDialogFragment.TAG
    }
}
