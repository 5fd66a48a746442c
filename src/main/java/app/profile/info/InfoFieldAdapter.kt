/*
 * Lists the fields of one profile section, one row each, and sends every tap to an
 * InfoActionListener instead of handling it here. onBindViewHolder first resets the recycled row
 * and fills the title and value, then takes one of two paths. Parent entries of section 2 get the
 * avatar layout with call, sms and more actions, and at positions 0 and 1 an empty message or add
 * prompt. Every other field gets the list icon and actions chosen by its type: email, mobile,
 * document upload or student. The only state is the constructor values, and subSections is read by
 * position both on bind and when the upload button is clicked.
 */
package app.profile.info

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.LinearLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.constants.Constants
import app.constants.ImageLoader
import app.constants.TextHelper
import app.extensions.isNotEmpty
import app.extensions.isYes
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.studentprofile.info.InfoItemModel
import co.classplus.app.data.model.studentprofile.info.SectionFooterData
import co.rios.vmkev.R
import java.io.File

/**
 * Shows the fields of one section. sectionId is the section's id, which the checks below (1 and 2)
 * test; sectionPosition is the section's place in the outer list.
 */
class InfoFieldAdapter(
    private val canEdit:Boolean,
    private val showPlaceholder: Boolean,
    val isReadOnly:Boolean,
    val sectionId: Int,
    val sectionPosition:Int,
    private val subSections: ArrayList<InfoItemModel>,
    private val listener: InfoActionListener,
    private val sectionFooter: SectionFooterData?
) : RecyclerView.Adapter<InfoFieldAdapter.FieldViewHolder>() {

    /**
     * Every field uses the same item layout, so viewType is ignored; the view is inflated without
     * attaching so RecyclerView can add it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FieldViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_info_field, parent, false)
        return FieldViewHolder(view)
    }

    /**
     * Sends the event with a fixed screen_name property; in this adapter only the mobile call icon
     * calls it.
     */
    fun trackEvent(eventName: String, context: Context) {
        val properties = HashMap<String, Any>()
        properties["screen_name"] = "user_profile_screen"
        AnalyticsTracker.trackEvent(eventName, properties, context)
    }

    /**
     * There is no extra row for the footer, since the footer is drawn inside the last field row.
     */
    override fun getItemCount(): Int = subSections.size

    /**
     * Views are looked up once per holder and kept in fields, so binds reuse them rather than
     * searching the tree again.
     */
    inner class FieldViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        val mainLayout = root.findViewById<LinearLayoutCompat>(R.id.llMain)
        val titleView = root.findViewById<AppCompatTextView>(androidx.appcompat.R.id.title)
        val valueInput = root.findViewById<AppCompatEditText>(R.id.value)
        val dataLayout = root.findViewById<LinearLayout>(R.id.ll_data)
        val messageView = root.findViewById<TextView>(R.id.tv_message)
        val addParentLayout = root.findViewById<LinearLayout>(R.id.ll_add_parent)
        val listIcon = root.findViewById<AppCompatImageView>(R.id.list_icon)
        val userIcon = root.findViewById<ImageView>(R.id.user_icon)
        val actionsLayout = root.findViewById<LinearLayoutCompat>(R.id.llActions)
        val mailIcon = root.findViewById<AppCompatImageView>(R.id.iv_mail)
        val callIcon = root.findViewById<AppCompatImageView>(R.id.iv_call)
        val smsIcon = root.findViewById<AppCompatImageView>(R.id.iv_sms)
        val moreIcon = root.findViewById<AppCompatImageView>(R.id.iv_more)

        val uploadButton = root.findViewById<AppCompatButton>(R.id.documentUploadButton)

        val inputLayout: LinearLayoutCompat = root.findViewById(R.id.inputLayout)

        val footerView = root.findViewById<TextView>(R.id.sectionFooter)

        /**
         * Set once when the holder is created; adapterPosition is read at click time, so a
         * recycled holder reports the row it shows now.
         */
        init {
            uploadButton.setOnClickListener {
                listener.onDocumentUploadClicked(sectionPosition, subSections[adapterPosition])
            }
        }

        /**
         * Hides both controls first, then shows exactly one: the upload button for the document
         * upload type, the actions layout for any other type, null included.
         */
        fun updateActions(type: String?) {
            actionsLayout.visibility = View.GONE
            uploadButton.visibility = View.GONE
            if(type==Constants.FieldType.DOCUMENT_UPLOAD.value){
                uploadButton.visibility = View.VISIBLE
            }
            else{
                actionsLayout.visibility = View.VISIBLE
            }
        }
    }

    override fun onBindViewHolder(holder: FieldViewHolder, position: Int) {
        val model = subSections[position]
        // A recycled holder may come from a hidden row or one showing the message or prompt.
        holder.itemView.visibility = View.VISIBLE
        holder.dataLayout.visibility = View.VISIBLE
        holder.messageView.visibility = View.GONE
        holder.addParentLayout.visibility = View.GONE
        holder.titleView.text = model.subSectionName
        // The value field is only for display and is never enabled here.
        holder.valueInput.isEnabled = false

        // TextUtils.isEmpty counts both null and "" as empty, so either case gets the dash
        // placeholder in its lighter color.
        if (!TextUtils.isEmpty(model.value)) {
            holder.valueInput.setText(model.value)
            holder.valueInput.setTextColor(Color.parseColor("#D9000000"))
        } else {
            holder.valueInput.setText("_ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _")
            holder.valueInput.setTextColor(Color.parseColor("#E5E5E5"))
        }
        holder.updateActions(model.type)

        // Set both ways because a holder last used for a document row may now show another type,
        // or the reverse.
        if(model.type==Constants.FieldType.DOCUMENT_UPLOAD.value){
            holder.valueInput.visibility = View.GONE
        }
        else{
            holder.valueInput.visibility = View.VISIBLE
        }

        // With three fields only position 2 can show the footer; a null text or background color
        // falls back to "#FFFFFF". The other rows hide it because a recycled holder may have shown
        // it.
        if (position == itemCount - 1) {
            if (sectionFooter != null) {
                holder.footerView.visibility = View.VISIBLE
                holder.footerView.text = sectionFooter.text
                holder.footerView.setTextColor(Color.parseColor(sectionFooter.textColor  ?: "#FFFFFF"))
                holder.footerView.setBackgroundColor(Color.parseColor(sectionFooter.backgroundColor ?: "#FFFFFF"))
            } else {
                holder.footerView.visibility = View.GONE
            }
        } else {
            holder.footerView.visibility = View.GONE
        }
        // Parent entries of section 2 use the user icon layout with their own actions
        if (sectionId==2&&model.type==Constants.FieldType.PARENT.value) {
            holder.moreIcon.visibility = View.VISIBLE
            // && binds tighter than ||, so the icons are hidden when value and value2 are both
            // empty, or when the entry is not editable whatever its values. Example: value set,
            // value2 empty, isValueEditable not yes, so all three icons are hidden.
            if(!model.value.isNotEmpty()&&!model.value2.isNotEmpty()||!model.isValueEditable.isYes()){
                holder.callIcon.visibility = View.GONE
                holder.smsIcon.visibility = View.GONE
                holder.moreIcon.visibility = View.GONE
            }
            else{
                // Call needs value because it dials value; sms shows even when only value2 is set.
                holder.callIcon.visibility = if(model.value.isNotEmpty())View.VISIBLE else View.GONE
                holder.callIcon.setOnClickListener {
                    listener.onContactAction(Constants.FieldType.MOBILE.value,model.value)
                }
                holder.smsIcon.visibility = View.VISIBLE
                holder.smsIcon.setOnClickListener{
                    listener.onParentSmsClicked(model)
                }
            }
            // Set even when moreIcon was just hidden; a GONE view receives no clicks.
            holder.moreIcon.setOnClickListener {
                listener.onMoreOptionsClicked(model)
            }
            // Sizes and colors are set in both branches because a holder can move between parent
            // rows and other rows.
            holder.titleView.textSize=16f
            holder.titleView.setTextColor(Color.parseColor("#D9000000"))
            holder.valueInput.textSize=14f
            holder.valueInput.setTextColor(Color.parseColor("#90000000"))

            holder.listIcon.visibility = View.GONE
            holder.userIcon.visibility = View.VISIBLE
            // Taps on the avatar reach the listener only for editable entries.
            holder.userIcon.setOnClickListener { if(model.isValueEditable.isYes()) listener.onProfileClicked(model.id) }
            ImageLoader.loadImageWithName(holder.userIcon, model.iconUrl, model.subSectionName)
            // Only the first two positions can show the message or the prompt. Rows from position
            // 2 on show their data, as set above.
            when (position) {
                0 -> {
                    if(!model.value.isNotEmpty()&&!model.value2.isNotEmpty()){
                        holder.dataLayout.visibility=View.GONE
                        holder.addParentLayout.visibility=View.GONE
                        holder.messageView.visibility=View.VISIBLE
                        if(!showPlaceholder){
                            holder.messageView.text = ClassplusApplication.context.getString(R.string.no_parents_added)
                        }
                    }
                    else {
                        holder.dataLayout.visibility=View.VISIBLE
                        holder.messageView.visibility=View.GONE
                        holder.addParentLayout.visibility=View.GONE
                    }
                }

                1 -> {
                    if(!model.value.isNotEmpty()&&!model.value2.isNotEmpty()){
                        if(showPlaceholder){
                            holder.dataLayout.visibility=View.GONE
                            holder.messageView.visibility=View.GONE
                            holder.addParentLayout.visibility=View.VISIBLE
                        }
                        else{
                            // Hides the whole row; the reset at the top of this method makes it
                            // visible again on the next bind.
                            holder.itemView.visibility=View.GONE
                        }
                    }
                    else {
                        holder.dataLayout.visibility=View.VISIBLE
                        holder.addParentLayout.visibility=View.GONE
                        holder.messageView.visibility=View.GONE
                    }
                }
            }
            // On an entry that is not editable, tapping the prompt shows a toast and does not call
            // the listener.
            holder.addParentLayout.setOnClickListener {
                if(model.isValueEditable.isYes()) listener.onAddParentClicked()
                else Toast.makeText(it.context, it.context.getString(R.string.faculty_access_error), Toast.LENGTH_SHORT).show()
            }
        } else {
            // Call and sms start hidden here; only the mobile branch below can show them again.
            holder.moreIcon.visibility = View.GONE
            holder.titleView.textSize=14f
            holder.titleView.setTextColor(Color.parseColor("#90000000"))
            holder.valueInput.textSize=16f
            // Every row gets this listener, but it acts only for the student type and passes the
            // model id.
            holder.itemView.setOnClickListener {  if(model.type==Constants.FieldType.STUDENT.value)listener.onProfileClicked(model.id)  }
            holder.listIcon.visibility = View.VISIBLE
            holder.userIcon.visibility = View.GONE
            holder.callIcon.visibility = View.GONE
            holder.smsIcon.visibility = View.GONE
            val isIconLoaded = TextHelper.isTextNotEmpty(model.iconUrl)
            if (isIconLoaded) {
                holder.listIcon.visibility = View.VISIBLE
                ImageLoader.loadImageWithPlaceholder(
                    holder.listIcon, model.iconUrl, ContextCompat.getDrawable(
                        holder.itemView.context,
                        R.drawable.ic_user
                    )
                )
            } else {
                // INVISIBLE, not GONE, so the row keeps the icon's space when there is no icon
                // URL.
                holder.listIcon.visibility = View.INVISIBLE
            }
            when (model.type) {
                Constants.FieldType.EMAIL.value -> {
                    // Contact actions are hidden in section 1 for read-only or non-editing viewers
                    if((sectionId==1&&(isReadOnly||(showPlaceholder&&!canEdit)))){
                        holder.mailIcon.visibility = View.GONE
                    }
                    else{
                        holder.mailIcon.visibility = View.VISIBLE
                    }
                    // Example: sectionId 1, isReadOnly false, showPlaceholder true and canEdit
                    // false hides the mail icon; the same flags in section 3 show it.
                    holder.mailIcon.setOnClickListener { listener.onContactAction(model.type!!, model.value) }
                }
                Constants.FieldType.MOBILE.value -> {
                    // Same rule as for email, applied to both call and sms.
                    if ((sectionId==1&&(isReadOnly||(showPlaceholder&&!canEdit)))){
                        holder.callIcon.visibility = View.GONE
                        holder.smsIcon.visibility = View.GONE
                    }
                    else{
                        holder.callIcon.visibility = View.VISIBLE
                        holder.callIcon.setOnClickListener {
                                // Only call taps are tracked; sms and mail taps go straight to the
                                // listener.
                                trackEvent("profile_call_click", it.context)
                            listener.onContactAction(
                            Constants.FieldType.MOBILE.value,
                            model.value,
                        ) }
                        holder.smsIcon.visibility = View.VISIBLE
                        holder.smsIcon.setOnClickListener { listener.onContactAction(Constants.FieldType.SMS.value, model.value) }
                    }
                }
                Constants.FieldType.DOCUMENT_UPLOAD.value -> {
                        // A valid URL or an existing local file path makes the button read
                        // view_file, otherwise upload_file; the button is visible either way and
                        // only its label changes.
                        if (URLUtil.isValidUrl(model.value) || File(model.value.toString()).exists()) {
                            holder.uploadButton.text = ClassplusApplication.context.getString(R.string.view_file)
                            holder.uploadButton.visibility = View.VISIBLE
                        } else {
                            holder.uploadButton.text = ClassplusApplication.context.getString(R.string.upload_file)
                            holder.uploadButton.visibility = View.VISIBLE
                        }
                }
                // Student rows swap the list icon for the avatar and pass the value, not the
                // title, as the name for loadImageWithName.
                Constants.FieldType.STUDENT.value -> {
                    holder.listIcon.visibility = View.GONE
                    holder.userIcon.visibility = View.VISIBLE
                    ImageLoader.loadImageWithName(
                        holder.userIcon,
                        model.iconUrl,
                        model.value
                    )
                }
            }
        }
    }
}
