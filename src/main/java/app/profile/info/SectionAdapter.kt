/*
 * Shows profile sections as numbered, collapsible headers, each holding its own nested list of
 * fields. onBindViewHolder sets the number, name, expanded state and edit control, then passes the
 * section's fields and the three flags to SectionViewHolder.bindSubSections. Header taps, edit
 * taps and selectItem only forward to InfoActionListener, and whether a section is open comes from
 * the model's isExpended flag.
 */
package app.profile.info

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.constants.Constants
import co.classplus.app.data.model.studentprofile.info.InfoAdapterModel
import co.rios.vmkev.R
import java.util.Locale

/**
 * editable, addable and readOnly reach each field adapter as canEdit, showPlaceholder and
 * isReadOnly.
 */
class SectionAdapter(
    val editable: Boolean,
    val addable: Boolean,
    val readOnly: Boolean,
    private val options: ArrayList<InfoAdapterModel>,
    val listener: InfoActionListener
) : RecyclerView.Adapter<SectionViewHolder>() {

    override fun getItemCount(): Int = options.size

    fun selectItem(position: Int) {
        val item = options[position]
        listener.onEditSectionClicked(item,position)
    }

    override fun onBindViewHolder(holder: SectionViewHolder, position: Int) {
        val model = options[position]
        // Numbering starts at 1: position 0 shows "1".
        holder.order.text = "${position+1}"
        holder.sectionName.text = model.sectionNameToShow
        holder.recyclerView.visibility = if (model.isExpended) View.VISIBLE else View.GONE
        // The arrow is turned 180 degrees while the section is open.
        holder.icon.rotation = if (model.isExpended) 180f else 0f

        holder.headerLayout.setOnClickListener {
            listener.onSectionHeaderClicked(position)
        }
        // Edit shows only when the section is editable and open. Example: section 2 named "Parent
        // Details" lowercases to contain "parent", so edit is hidden; a null name gives null, not
        // false, so it is hidden too.
        if (model.isValueEditable == Constants.Answer.YES.value&&model.isExpended) {
            if (model.sectionId == 2) {
                // Section 2 is editable only when its name does not mention "parent"
                if (model.sectionName?.lowercase(Locale.getDefault())?.contains("parent")==false) {
                    holder.editLayout.visibility = View.VISIBLE
                }
                else{
                    holder.editLayout.visibility = View.GONE
                }
            } else {
                holder.editLayout.visibility = View.VISIBLE
            }
        } else {
            holder.editLayout.visibility = View.GONE
        }
        holder.editLayout.setOnClickListener {
            listener.onEditSectionClicked(model, position)
        }
        // Sections with null subSections skip the inner bind.
        model.subSections?.let { subSections ->
            holder.bindSubSections(editable, addable, readOnly, model.sectionId,subSections, listener, model.sectionFooter)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_profile_info_basic_info, parent, false)
        return SectionViewHolder(itemView)
    }
}
