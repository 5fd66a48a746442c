package dialogs

/** The date picker, under the name the paid-fees screen imports. */
class DatePickerDialogFragment : app.datepicker.DatePickerDialogFragment() {
    companion object {
        const val TAG = app.datepicker.DatePickerDialogFragment.TAG
    }
}
