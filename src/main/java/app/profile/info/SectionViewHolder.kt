/*
 * Holds the views of one section row and fills its nested field list. bindSubSections drops the
 * fields marked edit-only and sets a new InfoFieldAdapter on the inner RecyclerView on every bind,
 * passing this holder's position as the section position.
 */
package app.profile.info

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import app.extensions.isYes
import co.classplus.app.data.model.studentprofile.info.InfoItemModel
import co.classplus.app.data.model.studentprofile.info.SectionFooterData
import co.rios.vmkev.R

class SectionViewHolder(val root: View) : RecyclerView.ViewHolder(root) {
    val recyclerView:RecyclerView = root.findViewById(R.id.recyclerView)
    val editIcon:ImageView=root.findViewById(R.id.iv_edit)
    val addIcon:ImageView=root.findViewById(R.id.iv_add)
    val editText:TextView=root.findViewById(R.id.tv_edit)
    val editLayout:LinearLayoutCompat=root.findViewById(R.id.editLayout)
    val headerLayout:LinearLayoutCompat = root.findViewById(R.id.layout_header);
    val sectionName :AppCompatTextView= root.findViewById(R.id.sectionName)
    val order :AppCompatTextView= root.findViewById(R.id.order)
    val icon :AppCompatImageView = root.findViewById(androidx.appcompat.R.id.icon)

    init {
        // The inner list does not take part in nested scrolling, so scrolling is left to the outer
        // list.
        recyclerView.isNestedScrollingEnabled=false
    }

    fun bindSubSections(canEdit:Boolean,showPlaceholder:Boolean,isReadOnly:Boolean,sectionId:Int, subSections: ArrayList<InfoItemModel>, listener: InfoActionListener, sectionFooter: SectionFooterData?) {
        // Fields marked as edit-only are not listed here
        val visibleSubSections = subSections.filterNot { it.showOnlyOnEdit.isYes() }
        // A new adapter is built on every bind. This holder's absoluteAdapterPosition fills the
        // adapter's sectionPosition. filterNot returns a List, so it is copied into the ArrayList
        // the adapter takes.
        val adapter = InfoFieldAdapter(canEdit,showPlaceholder,isReadOnly,sectionId,absoluteAdapterPosition,ArrayList(visibleSubSections), listener,sectionFooter)
        // Example: four fields with one marked showOnlyOnEdit give three rows, and the footer goes
        // on the third.
        recyclerView.adapter = adapter
    }
}
