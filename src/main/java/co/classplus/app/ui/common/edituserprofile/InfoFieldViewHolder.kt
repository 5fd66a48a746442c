/*
 * Holds the widgets of one form row and turns every user edit into a call of onTextChange with the
 * row's current adapter position. Typing reports twice per change: first with the old text and
 * beforeTextChange set, then with the new text. Losing focus reports the final text with
 * focusChanged set. A radio pick, a dropdown choice or a picked date each report their text. The
 * adapter calls bindType first and then fills the one widget that type shows, through the view
 * getters. The document buttons go straight to the screen's pickDocument and removeDocument.
 */
package co.classplus.app.ui.common.edituserprofile

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.constants.Constants
import app.profile.infoedit.InfoFieldListener
import co.rios.vmkev.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * One row of the edit form. bindType shows the widget of the field's type (text input, date,
 * radio group, dropdown or document buttons) and hides the others. Every change of the value is
 * reported through onTextChange(position, text, focusChanged, beforeTextChange).
 */
class InfoFieldViewHolder(
    view: View,
    private val listener: InfoFieldListener,
    private val editUserProfile: EditUserProfile,
    private val onTextChange: (position: Int, text: String, focusChanged: Boolean, beforeTextChange: Boolean) -> Unit,
) : RecyclerView.ViewHolder(view) {

    private val label: TextView = view.findViewById(R.id.tv_label)
    private val value: EditText = view.findViewById(R.id.et_value)
    private val mandatory: View = view.findViewById(R.id.tv_mandatory)
    private val date: TextView = view.findViewById(R.id.tv_date)
    private val icon: ImageView = view.findViewById(R.id.iv_icon)
    private val emailHelp: View = view.findViewById(R.id.iv_email_help)
    private val inputGroup: View = view.findViewById(R.id.input_group)
    private val radioGroup: RadioGroup = view.findViewById(R.id.radio_group)
    private val dropdown: Spinner = view.findViewById(R.id.spinner_dropdown)
    private val documentLayout: View = view.findViewById(R.id.document_layout)
    private val upload: TextView = view.findViewById(R.id.btn_upload)
    private val documentIcon: View = view.findViewById(R.id.iv_document)
    private val documentRemove: View = view.findViewById(R.id.iv_document_remove)
    /**
     * Built on the first errorDialog call and then reused by this holder. Its Upload button picks
     * a document for the row the holder is bound to at click time, not when the dialog was built.
     */
    private val noFileDialog: Dialog by lazy {
        AlertDialog.Builder(view.context)
            .setMessage(R.string.no_file_attached)
            .setPositiveButton(R.string.upload) { _, _ -> position()?.let { editUserProfile.pickDocument(it) } }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    init {
        value.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // The text here is still the old value, so the receiver can compare it with the
                // value that follows.
                position()?.let { onTextChange(it, s.toString(), false, true) }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                position()?.let { onTextChange(it, s.toString(), false, false) }
            }
        })
        // Only losing focus reports; gaining focus sends nothing.
        value.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) position()?.let { onTextChange(it, value.text.toString(), true, false) }
        }
        // A disabled input also blocks the date picker, so a read-only row keeps its date.
        date.setOnClickListener { if (value.isEnabled) pickDate() }
        documentRemove.setOnClickListener { position()?.let { editUserProfile.removeDocument(it) } }
    }

    /**
     * NO_POSITION while the holder is being rebound or removed; the callbacks then drop the event
     * rather than report it for the wrong row.
     */
    private fun position(): Int? = bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }

    fun subSectionNameView(): TextView = label
    fun valueView(): EditText = value
    fun mandatoryView(): View = mandatory
    fun dateView(): TextView = date
    fun iconView(): ImageView = icon
    fun emailHelpView(): View = emailHelp
    fun uploadButton(): TextView = upload
    fun documentIconView(): View = documentIcon
    fun documentRemoveView(): View = documentRemove
    fun inputGroup(): View = inputGroup
    fun radioGroup(): View = radioGroup
    fun dropdownView(): View = dropdown
    fun errorDialog(): Dialog = noFileDialog

    /** Shows only the widgets of [type]; the adapter then fills them. */
    fun bindType(type: String?) {
        // Every type except a document keeps the input group. Date, radio and dropdown are hidden
        // here for every type, so the adapter must make the needed one visible after this call.
        // The hint is cleared so a recycled row does not keep another field's hint.
        val isDocument = type == Constants.FieldType.DOCUMENT_UPLOAD.value
        inputGroup.visibility = if (isDocument) View.GONE else View.VISIBLE
        documentLayout.visibility = if (isDocument) View.VISIBLE else View.GONE
        date.visibility = View.GONE
        radioGroup.visibility = View.GONE
        dropdown.visibility = View.GONE
        value.hint = null
    }

    fun bindRadioOptions(options: List<String>?, selected: String?) {
        // The listener is removed before rebuilding, so checking the stored option below is not
        // reported as a user choice.
        radioGroup.setOnCheckedChangeListener(null)
        radioGroup.removeAllViews()
        options.orEmpty().forEach { option ->
            val button = RadioButton(itemView.context).apply { id = View.generateViewId(); text = option }
            radioGroup.addView(button)
            if (option == selected) radioGroup.check(button.id)
        }
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            val text = group.findViewById<RadioButton>(checkedId)?.text?.toString() ?: return@setOnCheckedChangeListener
            position()?.let { onTextChange(it, text, false, false) }
        }
    }

    /** The options under the placeholder; choosing one reports it as the value. */
    fun bindDropdown(options: List<String>?, selected: String?, key: String?, placeholder: String) {
        // Index 0 holds the placeholder, or the select string when the placeholder is empty, so
        // option i sits at index i + 1.
        val items = listOf(placeholder.ifEmpty { itemView.context.getString(R.string.profile_select) }) + options.orEmpty()
        dropdown.onItemSelectedListener = null
        dropdown.tag = key
        dropdown.adapter = ArrayAdapter(itemView.context, android.R.layout.simple_spinner_dropdown_item, items)
        // Example: options A and B with B selected gives indexOf 1 and selection 2. A selected
        // value not in the list gives -1 + 1 = 0, the placeholder. Passing false sets the
        // selection without animation.
        dropdown.setSelection(options.orEmpty().indexOf(selected) + 1, false)
        dropdown.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, index: Int, id: Long) {
                // Index 0 is the placeholder and never becomes the value.
                if (index > 0) position()?.let { onTextChange(it, items[index], false, false) }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
    }

    private fun pickDate() {
        // Locale.US keeps the digits and the pattern the same whatever the device language.
        val format = SimpleDateFormat(DATE_FORMAT, Locale.US)
        val calendar = Calendar.getInstance()
        // An empty or unparseable date leaves the calendar at today, so the picker opens there.
        runCatching { format.parse(date.text.toString()) }.getOrNull()?.let { calendar.time = it }
        DatePickerDialog(itemView.context, { _, year, month, day ->
            calendar.set(year, month, day)
            val text = format.format(calendar.time)
            date.text = text
            position()?.let { onTextChange(it, text, false, false) }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }

    companion object {
        /** The form of a DATE field's value. */
        const val DATE_FORMAT = "yyyy-MM-dd"
    }
}
