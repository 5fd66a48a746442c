/*
 * Lists a homework's attachments and lets the host remove or replace them. The host sets the
 * remove action with setOnRemoveListener and swaps a single entry with updateItem; the adapter
 * itself never drops items.
 */
package attachments

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.homework.ui.HomeworkCreateViewModel
import co.classplus.app.data.model.notices.history.Attachment
import co.rios.vmkev.R

/** A homework's attachments: each file's name, with a remove button when removable. */
class AttachmentAdapter(
    private val context: Context,
    private val items: ArrayList<Attachment>,
    private val viewModel: HomeworkCreateViewModel?,
    private val viewOnly: Boolean,
    private val removable: Boolean,
) : RecyclerView.Adapter<AttachmentAdapter.Holder>() {

    /**
     * Null until set; a tap on remove does nothing until then.
     */
    private var onRemove: ((Attachment) -> Unit)? = null

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_name)
        val remove: View = view.findViewById(R.id.iv_remove)
    }

    fun setOnRemoveListener(listener: (Attachment) -> Unit) {
        onRemove = listener
    }

    /**
     * position must be within the list; the entry is replaced in place and only that row redraws.
     */
    fun updateItem(position: Int, attachment: Attachment) {
        items[position] = attachment
        notifyItemChanged(position)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_homework_attachment, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // Falls back from fileName to the last path segment of localPath, or of url if that is
        // empty too: a localPath of "docs/notes.pdf" shows "notes.pdf".
        holder.name.text = item.fileName.ifEmpty { item.localPath.ifEmpty { item.url }.substringAfterLast('/') }
        holder.remove.visibility = if (removable && !viewOnly) View.VISIBLE else View.GONE
        // Passes the item bound at this position, not its index.
        holder.remove.setOnClickListener { onRemove?.invoke(item) }
    }
}
