/*
 * Checks with Robolectric that the profile edit form rebinds reused rows correctly: a holder first
 * bound to one field and then rebound with onBindViewHolder to another must take on the new
 * field's enabled state, visible widget and text. The activity is built in the field initialisers
 * from an intent carrying six fields of different types, so each test gets a fresh screen. The
 * tall screen qualifier lets all six rows be laid out at once, which holder() needs when it looks
 * rows up by adapter position.
 */
package app.profile.infoedit

import android.text.InputType
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.studentprofile.info.InfoAdapterModel
import co.classplus.app.data.model.studentprofile.info.InfoItemModel
import co.classplus.app.ui.common.edituserprofile.EditUserProfile
import co.classplus.app.ui.common.edituserprofile.InfoFieldViewHolder
import co.rios.vmkev.R
import co.rios.vmkev.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Rows of the edit form that are reused for another field show that field's widget and state. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class InfoFieldAdapterTest {

    /**
     * One field per widget kind, in adapter order: position 0 is read-only (isValueEditable 0), 1
     * is free text, 2 a date, 3 a dropdown, 4 a document whose value is a file path, and 5 an
     * e-mail.
     */
    private val fields = arrayListOf(
        InfoItemModel(key = "mobile", subSectionName = "Mobile", type = "MOBILE", value = "9000000002", isValueEditable = 0),
        InfoItemModel(key = "notes", subSectionName = "Notes", type = "TEXT", value = "notes.txt", isValueEditable = 1),
        InfoItemModel(key = "dob", subSectionName = "Date of birth", type = "DATE", value = "2010-04-12", isValueEditable = 1),
        InfoItemModel(key = "grade", subSectionName = "Class", type = "DROPDOWN", value = "Class 10", isValueEditable = 1,
            options = arrayListOf("Class 10", "Class 11")),
        InfoItemModel(key = "idProof", subSectionName = "ID proof", type = "DOCUMENT_UPLOAD", value = "/tmp/id.pdf", isValueEditable = 1),
        InfoItemModel(key = "email", subSectionName = "E-mail", type = "EMAIL", value = "ravi@x.in", isValueEditable = 1),
    )

    private val edit = Robolectric.buildActivity(EditUserProfile::class.java, EditUserProfile.createIntent(
        RuntimeEnvironment.getApplication(), 2, InfoAdapterModel(sectionId = 3, sectionName = "Details", subSections = fields))).setup().get()
    private val list = edit.findViewById<RecyclerView>(R.id.rv_fields)
    @Suppress("UNCHECKED_CAST")
    private val adapter = list.adapter as InfoFieldAdapter

    /**
     * The cast is unchecked, so it throws if no holder is attached at that position; both tests
     * first wait until every field has a child row.
     */
    private fun holder(position: Int) = list.findViewHolderForAdapterPosition(position) as InfoFieldViewHolder

    @Test
    fun reusedRowShowsTheNewFieldsWidgetAndState() {
        waitUntil { list.childCount == fields.size }
        val row = holder(0)
        assertEquals(false, row.valueView().isEnabled)
        // Rebinding the read-only mobile row with the editable text field must enable its value
        // view again.
        adapter.onBindViewHolder(row, 1)
        assertTrue(row.valueView().isEnabled)

        val dateRow = holder(2)
        assertEquals(View.VISIBLE, dateRow.dateView().visibility)
        // A text field bound onto a row that showed a date must show the input group and hide both
        // the date and the dropdown views; rebinding it to the dropdown field then reverses this.
        adapter.onBindViewHolder(dateRow, 1)
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE),
            listOf(dateRow.inputGroup().visibility, dateRow.dateView().visibility, dateRow.dropdownView().visibility))
        adapter.onBindViewHolder(dateRow, 3)
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(dateRow.inputGroup().visibility, dateRow.dropdownView().visibility))
        // an e-mail field takes text, with the e-mail keyboard
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, holder(5).valueView().inputType)
    }

    @Test
    fun typedTextReplacesAValueThatLooksLikeAFileName() {
        waitUntil { list.childCount == fields.size }
        holder(1).valueView().setText("notes for the term")
        // a document field keeps its attached file
        holder(4).valueView().setText("typed")
        // Rebinding every row shows whether typed text was written back to the model: the notes
        // text survives, while the document row goes back to its file path.
        adapter.notifyDataSetChanged()
        waitUntil { list.childCount == fields.size && !list.isComputingLayout }
        assertEquals("notes for the term", holder(1).valueView().text.toString())
        assertEquals("/tmp/id.pdf", holder(4).valueView().text.toString())
    }
}
