/*
 * Shows the organisation's drawer options as a list of text rows, each naming an option by its
 * display name. The options list is taken once, at construction. Null details or a null list gives
 * zero rows.
 */
package app.drawer

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.drawer.DrawerOptionsModel
import co.classplus.app.data.model.login_signup_otp.OrganizationDetails
import co.rios.vmkev.R

/**
 * The organisation's drawer options; a tap goes to the listener.
 */
class DrawerAdapter(context: Context, orgDetails: OrganizationDetails?) : RecyclerView.Adapter<DrawerAdapter.OptionViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private val options = orgDetails?.drawerOptions.orEmpty()
    private var listener: ItemClickListener? = null

    fun setOnItemClickListener(listener: ItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount() = options.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        OptionViewHolder(inflater.inflate(R.layout.item_drawer_option, parent, false) as TextView)

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        val option = options[position]
        holder.nameView.text = option.displayName
        // The click listener is set on every bind because holders are reused. The listener is read
        // at tap time, so one set after binding also receives taps.
        holder.nameView.setOnClickListener { listener?.onItemClick(option) }
    }

    class OptionViewHolder(val nameView: TextView) : RecyclerView.ViewHolder(nameView)

    interface ItemClickListener {
        fun onItemClick(item: DrawerOptionsModel?)
    }
}
