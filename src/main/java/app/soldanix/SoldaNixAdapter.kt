/*
 * Shows a reorderable list of SoldaNixModel rows, each with a label and an on/off switch, and
 * keeps the backing soldaNix list in step with drags and toggles. onCreateViewHolder inflates a
 * row, and onBindViewHolder fills it and wires the switch so that each toggle writes 1 or 0 into
 * the model through setTabActive. onItemMove reorders the shared list when a dragged row passes
 * over another. updateIndicator changes the handle of the row last handed to it, which the adapter
 * keeps in holder.
 */
package app.soldanix

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.classplus.app.data.model.batch.settings.SoldaNixOrderSettings.SoldaNixBaseModel
import co.rios.vmkev.R

import java.util.ArrayList

import touchhelper.ItemTouchHelperAdapter

class SoldaNixAdapter(private val context: Context,
                       val soldaNix: ArrayList<SoldaNixBaseModel.SoldaNixModel>) :
        RecyclerView.Adapter<SoldaNixAdapter.BatchTabViewHolder>(), ItemTouchHelperAdapter {

    /**
     * Last holder passed to updateIndicator; it must have been set by an earlier call before
     * updateIndicator is called with a null holder, or the !! accesses throw.
     */
    private var holder: RecyclerView.ViewHolder? = null
    private var batchType: String = "OFFLINE"

    /**
     * Stores 1 when the switch is on and 0 when it is off in the row at position, so the model,
     * not the view, holds the state.
     */
    private fun setTabActive(soldaNixAdapter: SoldaNixAdapter, position: Int, buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked)
            soldaNixAdapter.soldaNix[position].setActive(1)
        else
            soldaNixAdapter.soldaNix[position].setActive(0)
    }

    override fun updateIndicator(holder: RecyclerView.ViewHolder?, itemPosition: Int) {
        if (holder != null) {
            this.holder = holder
        }

        // Falls back to the last remembered holder when none is passed
        if (itemPosition == 0) {
            // The row at position 0 hides both the indicator and the icon; every other position
            // gets the hamburger icon and shows both views.
            this.holder!!.itemView.findViewById<View>(R.id.v_batch_tabs_indicator).visibility = View.GONE
            this.holder!!.itemView.findViewById<View>(R.id.iv_batch_tabs_icon).visibility = View.GONE

        } else {
            this.holder!!.itemView.findViewById<ImageView>(R.id.iv_batch_tabs_icon).setImageResource(R.drawable.ic_hamburger_menu)
            this.holder!!.itemView.findViewById<View>(R.id.v_batch_tabs_indicator).visibility = View.VISIBLE
            this.holder!!.itemView.findViewById<View>(R.id.iv_batch_tabs_icon).visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        return soldaNix.size
    }

    override fun onItemMove(from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
        // The moved item is read before removal because removeAt shifts the later entries. For
        // example, [A, B, C] moved from 0 to 2 becomes [B, C] after removeAt and [B, C, A] after
        // add.
        val fromTab = soldaNix[from.adapterPosition]

        if (from != to) {
            soldaNix.removeAt(from.adapterPosition)
            soldaNix.add(to.adapterPosition, fromTab)
            notifyItemMoved(from.adapterPosition, to.adapterPosition)
        }

        // The move is always reported as handled, even when from and to are the same holder and
        // the list is left unchanged.
        return true
    }

    override fun onBindViewHolder(holder: BatchTabViewHolder, position: Int) {
        val batchTabModel: SoldaNixBaseModel.SoldaNixModel = soldaNix[position]

        // A row whose id equals Integer.MAX_VALUE is shown disabled at half opacity with no
        // switch; rows with any other id, or with no id, get a working switch.
        if (batchTabModel.getId() == null || batchTabModel.getId() != Integer.MAX_VALUE) {
            holder.parentLayout.isEnabled = true
            holder.parentLayout.alpha = 1f
            holder.switchView.visibility = View.VISIBLE
            holder.iconView.visibility = View.GONE
            // The listener is cleared first so that setting isChecked on a recycled holder does
            // not fire the previous row's listener and overwrite that row's model. A null isActive
            // counts as off.
            holder.switchView.setOnCheckedChangeListener(null)
            holder.switchView.isChecked = batchTabModel.isActive() != null && batchTabModel.isActive() == 1

            // Reads adapterPosition when the toggle happens rather than using the bound position,
            // so a row moved after binding still updates the right model entry.
            holder.switchView.setOnCheckedChangeListener { buttonView, isChecked ->
                setTabActive(this, holder.adapterPosition, buttonView, isChecked)
            }
        } else {
            holder.switchView.setOnCheckedChangeListener(null)
            holder.parentLayout.isEnabled = false
            holder.parentLayout.alpha = 0.5f
            holder.switchView.visibility = View.GONE
        }
        holder.labelView.isAllCaps = true
        holder.labelView.text = batchTabModel.getLabel()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BatchTabViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_batch_tabs, parent, false)
        return BatchTabViewHolder(itemView)
    }

    fun setBatchType(batchType: String) {
        this.batchType = batchType
    }

    inner class BatchTabViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val parentLayout: LinearLayout = view.findViewById(R.id.ll_batch_tabs_parent)
        val labelView: TextView = view.findViewById(R.id.tv_batch_tabs_label)
        val indicatorView: View = view.findViewById(R.id.v_batch_tabs_indicator)
        val iconView: ImageView = view.findViewById(R.id.iv_batch_tabs_icon)
        val switchView: Switch = view.findViewById(R.id.switch_batch_tab)

        init {
            // The background is applied once when the holder is created, not on every bind.
            parentLayout.setBackgroundResource(R.drawable.shape_rectangle_elevated)
        }
    }
}
