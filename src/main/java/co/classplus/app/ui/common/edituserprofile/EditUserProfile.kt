/*
 * Builds the form from a section passed as JSON in the intent. The adapter edits that section's
 * field models in place, so Save sends the same list the rows changed. A document row goes through
 * pickDocument, which remembers the row and opens the system file picker. The chosen file is read
 * into memory and the presenter uploads it; onDocumentUploaded then writes the returned URL into
 * the field with that key. The presenter is injected and attached in onCreate before any row or
 * button can call it, and is detached in onDestroy.
 */
package co.classplus.app.ui.common.edituserprofile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.RecyclerView
import app.profile.infoedit.InfoFieldAdapter
import app.profile.infoedit.InfoFieldListener
import co.classplus.app.data.model.studentprofile.info.InfoAdapterModel
import co.classplus.app.data.model.studentprofile.info.InfoItemModel
import co.classplus.app.ui.base.BaseActivity
import co.classplus.app.ui.common.userprofile.UserProfilePresenter
import co.classplus.app.ui.common.userprofile.UserProfileView
import co.classplus.app.ui.common.webview.WebViewActivity
import co.rios.vmkev.R
import com.google.gson.Gson

/**
 * The edit form of one profile section: a row per field, typed as the field's type; a document
 * field uploads a picked file. Save sends the values; the server refuses a wrong one with its
 * message, which stays on the form. A saved form closes with RESULT_OK.
 */
class EditUserProfile : BaseActivity(), UserProfileView, InfoFieldListener {

    /**
     * Set by the injection in onCreate; reading it before then throws.
     */
    lateinit var presenter: UserProfilePresenter<UserProfileView>
    private lateinit var section: InfoAdapterModel
    private lateinit var fields: ArrayList<InfoItemModel>
    private lateinit var recyclerView: RecyclerView
    /**
     * -1 when the intent carries no user id.
     */
    private var userId = -1
    /**
     * The row a document is being picked for. The picker's result brings back only a URI, so the
     * row is kept here between launch and result.
     */
    private var documentPosition = RecyclerView.NO_POSITION

    /**
     * Registered as a field, so it exists before the activity starts, which the result API
     * requires.
     */
    private val pickDocument = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        val field = fields.getOrNull(documentPosition)
        // A cancelled pick gives a null URI, and getOrNull turns an unset or out-of-range row into
        // null; in either case nothing is uploaded.
        if (uri == null || field?.key == null) return@registerForActivityResult
        // The whole file is read into memory; a stream that cannot be opened also ends the upload
        // here.
        val bytes = contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return@registerForActivityResult
        // When the URI has no last path segment, the field key is used as the file name.
        presenter.uploadDocument(userId, field.key, uri.lastPathSegment ?: field.key, bytes)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_user_profile)
        getActivityComponent().inject(this)
        // Must follow inject, since presenter is lateinit.
        presenter.onAttach(this)
        userId = intent.getIntExtra(PARAM_USER_ID, -1)
        section = Gson().fromJson(intent.getStringExtra(PARAM_SECTION), InfoAdapterModel::class.java)
        // A section with no sub-sections gets an empty list, so the form shows no rows.
        fields = section.subSections ?: ArrayList()
        // The display name is shown when present; the raw section name is the fallback.
        findViewById<TextView>(R.id.tv_title).text = section.sectionNameToShow ?: section.sectionName
        recyclerView = findViewById(R.id.rv_fields)
        recyclerView.adapter = InfoFieldAdapter(fields, this, this)
        findViewById<TextView>(R.id.btn_save).setOnClickListener {
            // Dropping focus first lets the focused row report its value on focus loss before the
            // values are sent.
            currentFocus?.clearFocus()
            presenter.saveSection(userId, section.sectionId, fields)
        }
    }

    override fun onDestroy() {
        // Detaching clears the presenter's calls, so an answer that arrives after the screen
        // closes does nothing.
        presenter.onDetach()
        super.onDestroy()
    }

    /** The values are already in the field models; nothing else changes while typing. */
    override fun onFieldUpdated(position: Int, item: InfoItemModel, focusChanged: Boolean) = Unit

    override fun openDocument(item: InfoItemModel) {
        startActivity(Intent(this, WebViewActivity::class.java).putExtra(WebViewActivity.EXTRA_URL, item.value))
    }

    /** Picks a file for the document field at [position] and uploads it. */
    fun pickDocument(position: Int) {
        documentPosition = position
        pickDocument.launch("*/*")
    }

    /** Detaches the document of the field at [position]; Save stores that. */
    fun removeDocument(position: Int) {
        // Only the model changes here; nothing is sent until Save.
        fields.getOrNull(position)?.value = null
        recyclerView.adapter?.notifyItemChanged(position)
    }

    override fun onDocumentUploaded(key: String, url: String) {
        // The uploaded field is found by key, not by the remembered row; an unknown key is
        // ignored.
        val position = fields.indexOfFirst { it.key == key }
        if (position < 0) return
        fields[position].value = url
        recyclerView.adapter?.notifyItemChanged(position)
    }

    override fun onSectionSaved() {
        showToastRes(R.string.profile_saved)
        // The caller sees RESULT_OK only after a successful save; leaving any other way gives the
        // default cancelled result.
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object {
        const val PARAM_USER_ID = "param_user_id"
        const val PARAM_SECTION = "param_section"

        /**
         * Serialises the section with Gson, the same way onCreate reads it back.
         */
        @JvmStatic
        fun createIntent(context: Context, userId: Int, section: InfoAdapterModel): Intent =
            Intent(context, EditUserProfile::class.java)
                .putExtra(PARAM_USER_ID, userId)
                .putExtra(PARAM_SECTION, Gson().toJson(section))
    }
}
