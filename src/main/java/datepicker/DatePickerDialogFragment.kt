/*
 * Adapts the shared date picker to the names the assignments tab calls: a nested listener type,
 * setHeading and TAG.
 */
package datepicker

/** The date picker under the names the assignments tab uses. */
class DatePickerDialogFragment : app.datepicker.DatePickerDialogFragment() {

    /**
     * Extending the base listener as a fun interface lets callers pass a lambda wherever the base
     * type is expected.
     */
    fun interface OnDateSetListener : app.datepicker.DatePickerDialogFragment.OnDateSetListener

    fun setHeading(heading: String) = setTitle(heading)

    companion object {
        const val TAG = app.datepicker.DatePickerDialogFragment.TAG
    }
}
