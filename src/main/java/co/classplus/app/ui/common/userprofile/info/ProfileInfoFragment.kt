/*
 * Shows a user's profile info as collapsible sections and handles what the rows ask for. The
 * presenter loads the info, onInfoLoaded rebuilds the section adapter, and the adapter calls back
 * through InfoActionListener. Edits, document uploads and parent changes all end in
 * presenter.loadInfo, so every change appears through a fresh load rather than by patching the
 * list. The view must exist, with the presenter attached and recyclerView found, before any load
 * result arrives.
 */
package co.classplus.app.ui.common.userprofile.info

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.EditText
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.RecyclerView
import app.constants.Constants
import app.extensions.isYes
import app.profile.info.InfoActionListener
import app.profile.info.SectionAdapter
import base.BaseFragment
import co.classplus.app.data.model.studentprofile.MetaData
import co.classplus.app.data.model.studentprofile.Tab
import co.classplus.app.data.model.studentprofile.info.InfoAdapterModel
import co.classplus.app.data.model.studentprofile.info.InfoItemModel
import co.classplus.app.data.model.studentprofile.info.ProfileInfoModel
import co.classplus.app.ui.common.edituserprofile.EditUserProfile
import co.classplus.app.ui.common.userprofile.UserProfileActivity
import co.classplus.app.ui.common.userprofile.UserProfilePresenter
import co.classplus.app.ui.common.userprofile.UserProfileView
import co.classplus.app.ui.common.webview.WebViewActivity
import co.rios.vmkev.R

/**
 * The profile's info tab: the sections the server lists, each collapsible, with their fields,
 * contact actions, parents, documents and linked students. Edit opens EditUserProfile on a section.
 */
class ProfileInfoFragment : BaseFragment(), UserProfileView, InfoActionListener {

    /**
     * Injected in onViewCreated, attached there and detached in onDestroyView.
     */
    lateinit var presenter: UserProfilePresenter<UserProfileView>
    /**
     * The adapter's backing list; its isExpended flags are the expand state carried from one load
     * to the next.
     */
    private var sections = ArrayList<InfoAdapterModel>()
    private var info: ProfileInfoModel? = null
    private lateinit var recyclerView: RecyclerView
    /**
     * Field key of the document being picked, kept here because the picker's result carries only
     * the Uri.
     */
    private var documentKey: String? = null

    /**
     * -1 when no metadata is set.
     */
    private val userId: Int get() = getMetaData()?.userId ?: -1

    /**
     * A cancelled pick gives a null uri, and then nothing is uploaded.
     */
    private val pickDocument = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        val key = documentKey
        if (uri != null && key != null) uploadDocument(key, uri)
    }

    private val editSection = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Only a saved edit reloads; a cancelled one keeps the current info.
        if (it.resultCode == Activity.RESULT_OK) presenter.loadInfo(userId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_profile_info, container, false)

    override fun onViewCreated(view: View) {
        activityComponent.inject(this)
        presenter.onAttach(this)
        recyclerView = view.findViewById(R.id.rv_sections)
        presenter.loadInfo(userId)
    }

    override fun onDestroyView() {
        presenter.onDetach()
        super.onDestroyView()
    }

    override fun onInfoLoaded(info: ProfileInfoModel) {
        // Keeps expand state across reloads by section id, not by position. With A expanded and B
        // collapsed, a reload returning B, A, C expands only A. When nothing was expanded, as on
        // the first load or after every section was collapsed, only the first section opens.
        val expanded = sections.filter { it.isExpended }.map { it.sectionId }.toSet()
        this.info = info
        sections = info.sections ?: ArrayList()
        sections.forEachIndexed { index, section ->
            section.isExpended = if (expanded.isEmpty()) index == 0 else section.sectionId in expanded
        }
        // A new adapter is made on every load, so the edit, add and read-only flags of the latest
        // info apply.
        recyclerView.adapter = SectionAdapter(info.canEdit.isYes(), info.canAdd.isYes(), info.readOnly.isYes(), sections, this)
    }

    override fun onSectionHeaderClicked(position: Int) {
        val section = sections.getOrNull(position) ?: return
        section.isExpended = !section.isExpended
        recyclerView.adapter?.notifyItemChanged(position)
    }

    override fun onEditSectionClicked(section: InfoAdapterModel, position: Int) {
        editSection.launch(EditUserProfile.createIntent(requireContext(), userId, section))
    }

    override fun onDocumentUploadClicked(position: Int, field: InfoItemModel) {
        when {
            // A value that is already a valid URL is an uploaded document, which is opened;
            // otherwise picking a new one needs both edit rights and an editable field.
            URLUtil.isValidUrl(field.value) -> openUrl(field.value)
            info?.canEdit.isYes() && field.isValueEditable.isYes() -> {
                documentKey = field.key
                // Any MIME type is accepted.
                pickDocument.launch("*/*")
            }
            else -> showToastRes(R.string.faculty_access_error)
        }
    }

    private fun uploadDocument(key: String, uri: Uri) {
        val resolver = requireContext().contentResolver
        // Reads the whole document into memory; if the stream can't be opened, nothing is sent.
        // The name falls back to the field key when the Uri has no path segment.
        val bytes = resolver.openInputStream(uri)?.use { it.readBytes() } ?: return
        presenter.uploadDocument(userId, key, uri.lastPathSegment ?: key, bytes)
    }

    override fun onDocumentUploaded(key: String, url: String) = presenter.loadInfo(userId)

    private fun openUrl(url: String?) {
        startActivity(Intent(requireContext(), WebViewActivity::class.java).putExtra(WebViewActivity.EXTRA_URL, url))
    }

    override fun onContactAction(type: String, value: String?) {
        val intent = when (type) {
            // The value goes in as the URI's scheme-specific part; a type other than these three
            // starts nothing.
            Constants.FieldType.MOBILE.value -> Intent(Intent.ACTION_DIAL, Uri.parse("tel:$value"))
            Constants.FieldType.SMS.value -> Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$value"))
            Constants.FieldType.EMAIL.value -> Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$value"))
            else -> return
        }
        startActivity(intent)
    }

    override fun onParentSmsClicked(parent: InfoItemModel) = onContactAction(Constants.FieldType.SMS.value, parent.value)

    override fun onMoreOptionsClicked(parent: InfoItemModel) {
        AlertDialog.Builder(requireContext())
            .setTitle(parent.subSectionName)
            .setItems(arrayOf(getString(R.string.remove_parent))) { _, _ -> parent.id?.let { presenter.removeParent(userId, it) } }
            .show()
    }

    override fun onProfileClicked(userId: Int?) {
        if (userId != null) startActivity(UserProfileActivity.createIntent(requireContext(), userId))
    }

    override fun onAddParentClicked() {
        val form = layoutInflater.inflate(R.layout.dialog_add_parent, null)
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.add_parent)
            .setView(form)
            .setPositiveButton(R.string.profile_save) { _, _ ->
                presenter.addParent(userId, form.findViewById<EditText>(R.id.et_parent_name).text.toString().trim(),
                    form.findViewById<EditText>(R.id.et_parent_mobile).text.toString().trim())
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    override fun onParentsChanged() = presenter.loadInfo(userId)

    companion object {
        @JvmStatic
        fun newInstance(metaData: MetaData, tab: Tab) = ProfileInfoFragment().apply { arguments = tabArguments(metaData, tab) }
    }
}
