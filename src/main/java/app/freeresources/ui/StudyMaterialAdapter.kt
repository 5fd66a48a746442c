/*
 * Maps adapter positions onto two lists: folder rows come first, then file rows at position minus
 * the folder count. The adapter keeps the lists it was constructed with and clears and refills
 * them in place, so their owner sees every change. The editable flag decides whether rename and
 * delete show on file rows and is passed on to folder rows. The search text is handed to folder
 * rows when they bind.
 */
package app.freeresources.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.freeresources.FolderModel
import co.classplus.app.data.model.notices.history.Attachment
import co.rios.vmkev.R
import s7.ItemFolderBinding

/**
 * The rows of a study-material folder: its folders (FolderViewHolder) first, then its files (name,
 * rename and delete for an editor; a tap on a file asks to delete it, as the screen handles it).
 */
class StudyMaterialAdapter(
    private val folders: ArrayList<FolderModel>,
    private val attachments: ArrayList<Attachment>,
    private val listener: AdapterListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Implemented by the screen and also handed to each FolderViewHolder.
     */
    interface AdapterListener {
        fun onBackPressedFragment(): Boolean
        fun onFolderClick(folderModel: FolderModel)
        fun onStoragePermissionRetry()
        fun isFilterVisible(): Boolean
        fun getBatchCode(): String
        fun onAttachmentClick(attachment: Attachment)
        fun onFolderDelete(folderModel: FolderModel)
        fun onFolderEdit(folderModel: FolderModel)
        fun onEmptyStateShownFragment()
        fun onEditAttachment(attachment: Attachment, position: Int)

        // The folder row's names for the same jobs.
        fun onEditFolder(folderModel: FolderModel) = onFolderEdit(folderModel)
        fun onDeleteFolder(folderModel: FolderModel) = onFolderDelete(folderModel)
        /**
         * Defaults to showing the folder row's more-options control.
         */
        fun isMoreOptionVisible(): Boolean? = true
    }

    private var editable = false
    private var filterVisible = true
    private var permissionGranted = false
    private var search: String? = null

    /**
     * Only stores the flag and does not redraw any rows.
     */
    fun setFilterVisible(visible: Boolean) {
        filterVisible = visible
    }

    fun setEditable(editable: Boolean) {
        this.editable = editable
        // Rebinds every row, because both row types read editable when they bind.
        notifyDataSetChanged()
    }

    /**
     * Stores the flag without redrawing any rows.
     */
    fun setPermissionGranted(granted: Boolean) {
        permissionGranted = granted
    }

    /** Pages arrive whole (every row loaded so far), so no loader row is left to remove. */
    fun removeLoader() = Unit

    /**
     * A null list leaves no folders. The search is kept for the folder rows' next bind, and the
     * whole list redraws.
     */
    fun setFolders(list: ArrayList<FolderModel>?, search: String?) {
        folders.clear()
        list?.let { folders.addAll(it) }
        this.search = search
        notifyDataSetChanged()
    }

    /**
     * Shares the search field with setFolders, so whichever of the two was called last decides the
     * text that folder rows receive.
     */
    fun setAttachments(list: ArrayList<Attachment>?, search: String?) {
        attachments.clear()
        list?.let { attachments.addAll(it) }
        this.search = search
        notifyDataSetChanged()
    }

    /** A renamed file's new name, at its adapter position. */
    fun updateFolderName(name: String?, position: Int) {
        // Turns an adapter position into a file index. With 3 folders, position 5 is
        // attachments[2]. A position inside the folder range gives a negative index, which makes
        // getOrNull return null so nothing changes. A null name also returns before any change.
        val attachment = attachments.getOrNull(position - folders.size) ?: return
        attachment.fileName = name ?: return
        notifyItemChanged(position)
    }

    override fun getItemCount() = folders.size + attachments.size

    /**
     * With 2 folders, positions 0 and 1 are FOLDER and 2 onward are FILE.
     */
    override fun getItemViewType(position: Int) = if (position < folders.size) FOLDER else FILE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == FOLDER) FolderViewHolder(ItemFolderBinding.inflate(inflater, parent, false), listener)
        else FileHolder(inflater.inflate(R.layout.item_study_attachment, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Folder rows receive the current search and editable flag. File rows read editable from
        // the adapter.
        if (holder is FolderViewHolder) holder.bind(folders[position], search, editable)
        else (holder as FileHolder).bind(attachments[position - folders.size])
    }

    private inner class FileHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name: TextView = view.findViewById(R.id.tv_file_name)
        private val rename: View = view.findViewById(R.id.iv_rename)
        private val delete: View = view.findViewById(R.id.iv_delete)

        fun bind(attachment: Attachment) {
            name.text = attachment.fileName
            rename.visibility = if (editable) View.VISIBLE else View.GONE
            // Delete always mirrors rename, so both show or hide together.
            delete.visibility = rename.visibility
            // The position is read when the row is clicked, not when it binds, so it is the row's
            // current place. It is RecyclerView.NO_POSITION (-1) if the row has just been removed.
            rename.setOnClickListener { listener.onEditAttachment(attachment, bindingAdapterPosition) }
            delete.setOnClickListener { listener.onAttachmentClick(attachment) }
        }
    }

    companion object {
        private const val FOLDER = 1
        private const val FILE = 2
    }
}
