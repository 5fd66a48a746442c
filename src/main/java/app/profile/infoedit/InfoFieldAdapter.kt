/*
 * Binds a list of editable profile info fields into a recycler view, configuring each row's input
 * widget by field type and writing user edits back into the shared list. Each row's holder
 * receives a callback that first records the text before a change. After the change, the callback
 * stores the new value on the matching item and reports it to the listener. Document fields keep
 * an already attached file path instead of being overwritten by typed text, and clicking them
 * either opens the document or shows the holder's error dialog. The list passed in is mutated in
 * place, so the caller sees the updated values.
 */
package app.profile.infoedit

import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.constants.BalloonHelper
import app.constants.Constants
import app.constants.ImageLoader
import app.extensions.isNotEmpty
import app.extensions.toVisibleOrGone
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.studentprofile.info.InfoItemModel
import co.classplus.app.ui.common.edituserprofile.EditUserProfile
import co.classplus.app.ui.common.edituserprofile.InfoFieldViewHolder
import co.rios.vmkev.R
import java.io.File

class InfoFieldAdapter(
    private val subSections: ArrayList<InfoItemModel>,
    val listener: InfoFieldListener,
    private val editUserProfile: EditUserProfile
) : RecyclerView.Adapter<InfoFieldViewHolder>() {

    /**
     * Holds the text captured by the holder callback just before an edit; it is shared by all
     * rows, so it reflects whichever field changed last.
     */
    private var currentText = ""

    /**
     * Trimmed form of that pre-edit text, recomputed on every read.
     */
    val trimmedText: String
        get() = currentText.trim()

    /**
     * Points to the most recently created holder, which is not necessarily the one for the field
     * being edited.
     */
    var lastHolder: InfoFieldViewHolder? = null

    override fun getItemCount(): Int {
        return subSections.size
    }

    override fun onBindViewHolder(holder: InfoFieldViewHolder, position: Int) {
        val item = subSections[position]

        holder.subSectionNameView().text = item.subSectionName
        holder.valueView().setText(item.value)
        // The mandatory marker shows only when isMandatory equals the YES constant; any other
        // value hides it.
        holder.mandatoryView().visibility =
            if (item.isMandatory == Constants.Answer.YES.value) View.VISIBLE else View.GONE
        // The date view gets the same value as the text input; the type branch below decides which
        // of them is visible.
        holder.dateView().setText(item.value)
        holder.dateView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_calendar, 0)
        holder.bindType(item.type)
        ImageLoader.load(
            holder.iconView(),
            item.iconUrl,
            ContextCompat.getDrawable(holder.itemView.context, R.drawable.ic_edit)
        )
        // Any value other than NO leaves the input enabled with the outlined background.
        if (item.isValueEditable == Constants.Answer.NO.value) {
            holder.valueView().isEnabled = false
            holder.valueView().setBackgroundResource(R.drawable.shape_rectangle_disabled)
        } else {
            holder.valueView().isEnabled = true
            holder.valueView().setBackgroundResource(R.drawable.shape_rectangle_gray_outline_r2)
        }

        // getDimension returns pixels as a float and toInt truncates, so at a density of 2.625,
        // 16dp gives 42 pixels.
        val px16dp =
            ClassplusApplication.context.getResources().getDimension(R.dimen.ayp_16dp).toInt()
        val px12dp =
            ClassplusApplication.context.getResources().getDimension(R.dimen.ayp_12dp).toInt()
        holder.valueView().setPadding(px16dp, px12dp, px16dp, px12dp)

        // Show/hide email help icon
        holder.emailHelpView().visibility =
            item.key?.equals(Constants.BankField.NEW_EMAIL_ID.value, true).toVisibleOrGone()
        // The click handler anchors a balloon below this row's help icon; the email-key match
        // above ignores case.
        holder.emailHelpView().setOnClickListener {
            showEmailRequiredBalloon(holder, it)
        }

        when (item.type) {
            Constants.FieldType.DOCUMENT_UPLOAD.value -> {
                // A value counts as present if it is a valid URL or names an existing local file.
                val hasValidValue = URLUtil.isValidUrl(item.value)
                    || File(item.value.toString()).exists()
                // The button reads view file when a value is present, else upload.
                holder.uploadButton().text =
                    ClassplusApplication.context.getString(
                        if (!hasValidValue) R.string.upload else R.string.view_file
                    )
                // The button stays enabled for viewing a value even on a read-only field; it is
                // disabled only when there is no value and editing is off.
                holder.uploadButton().isEnabled =
                    hasValidValue || item.isValueEditable == Constants.Answer.YES.value
                // Document and remove icons show only for an editable field with a non-empty
                // value; INVISIBLE keeps their space in the layout.
                if (item.value.isNullOrEmpty() || item.isValueEditable != Constants.Answer.YES.value) {
                    holder.documentIconView().visibility = View.INVISIBLE
                    holder.documentRemoveView().visibility = View.INVISIBLE
                } else {
                    holder.documentIconView().visibility = View.VISIBLE
                    holder.documentRemoveView().visibility = View.VISIBLE
                }
                holder.uploadButton().setOnClickListener {
                    onDocumentFieldClicked(item, holder, it)
                }
            }

            Constants.FieldType.RADIO.value -> {
                // Non-editable radio fields keep the default input group.
                if (item.isValueEditable == Constants.Answer.YES.value) {
                    holder.inputGroup().visibility = View.GONE
                    holder.radioGroup().visibility = View.VISIBLE
                    holder.bindRadioOptions(item.options, item.value)
                }
            }

            Constants.FieldType.EMAIL.value -> {
                holder.valueView().inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                if (item.placeHolder.isNotEmpty()) {
                    holder.valueView().hint = item.placeHolder
                }
            }

            Constants.FieldType.DATE.value -> {
                // Date fields hide the text input and show the date view prefilled above.
                holder.inputGroup().visibility = View.GONE
                holder.dateView().visibility = View.VISIBLE
            }

            Constants.FieldType.NUMBER.value -> {
                if (item.placeHolder.isNotEmpty()) {
                    holder.valueView().hint = item.placeHolder
                }
                holder.valueView().inputType = InputType.TYPE_CLASS_NUMBER
            }

            Constants.FieldType.PERCENT.value -> {
                if (item.placeHolder.isNotEmpty()) {
                    holder.valueView().hint = item.placeHolder
                }
                // The decimal flag allows values such as 12.5, unlike NUMBER and MOBILE.
                holder.valueView().inputType =
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            }

            Constants.FieldType.MOBILE.value -> {
                if (item.placeHolder.isNotEmpty()) {
                    holder.valueView().hint = item.placeHolder
                }
                holder.valueView().inputType = InputType.TYPE_CLASS_NUMBER
            }

            Constants.FieldType.DROP_DOWN.value -> {
                holder.inputGroup().visibility = View.GONE
                holder.dropdownView().visibility = View.VISIBLE
                // A null placeholder is passed as an empty string.
                holder.bindDropdown(
                    item.options,
                    item.value,
                    item.key,
                    item.placeHolder ?: ""
                )
            }

            else -> {
                // Fallback for every other type: plain text input with an optional hint.
                holder.valueView().inputType = InputType.TYPE_CLASS_TEXT
                if (item.placeHolder.isNotEmpty()) {
                    holder.valueView().hint = item.placeHolder
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InfoFieldViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_info_field_edit, parent, false)
        // The callback runs twice per edit. With beforeTextChange true it only remembers the old
        // text; otherwise it applies the new text to the item at that position.
        val holder = InfoFieldViewHolder(view, listener, editUserProfile) { position, text, focusChanged, beforeTextChange ->
            if (beforeTextChange) {
                currentText = text
            } else {
                // The strings are compared by reference, so an equal string held in a different
                // object still counts as a change and is written and reported.
                if (subSections[position].value !== text) {
                    // previousValue is kept so that a document path can be restored below.
                    val previousValue = subSections[position].value
                    subSections[position].value = text
                    // Keep an already attached file when the text changes
                    if (subSections[position].type == Constants.FieldType.DOCUMENT_UPLOAD.value && previousValue != null && (previousValue.endsWith(".jpg") || previousValue.endsWith(
                            ".png"
                        )
                                || previousValue.endsWith(".pdf") || previousValue.endsWith(".doc") || previousValue.endsWith(
                            ".ppt"
                        )
                                || previousValue.endsWith(".xls") || previousValue.endsWith(".txt") || previousValue.endsWith(
                            ".gif"
                        )
                                || previousValue.endsWith(".m4a") || previousValue.endsWith(".mp4"))
                    ) {
                        // Example: a document field holding a path ending in .pdf that receives
                        // typed text keeps the path, yet the listener is still called with the
                        // item.
                        subSections[position].value = previousValue
                    }
                    // focusChanged is forwarded unchanged from the holder.
                    listener.onFieldUpdated(position, subSections[position], focusChanged)
                }
            }
        }
        lastHolder = holder
        return holder
    }

    private fun showEmailRequiredBalloon(holder: InfoFieldViewHolder, view: View) {
        val message = holder.itemView.context.getString(R.string.new_email_id_is_required_msg)

        val balloon = BalloonHelper.createBalloon(
            holder.itemView.context,
           message
        )

        // The balloon shows the localized required message, anchored below the row's email help
        // icon.
        balloon.showAlignBottom(holder.emailHelpView())
    }

    private fun onDocumentFieldClicked(
        item: InfoItemModel,
        holder: InfoFieldViewHolder,
        view: View
    ) {
        // Stricter than the bind check: a null or empty value fails here before the URL and file
        // tests run.
        val hasValidValue = !item.value.isNullOrEmpty() && (URLUtil.isValidUrl(item.value)
            || File(item.value.toString()).exists())
        // A field whose button reads upload therefore shows the error dialog on click rather than
        // opening anything.
        if (!hasValidValue) {
            holder.errorDialog().show()
        } else {
            listener.openDocument(item)
        }
    }
}
