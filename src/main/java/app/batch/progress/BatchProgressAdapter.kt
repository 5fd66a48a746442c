/*
 * Supplies a RecyclerView with batch progress rows: setItems replaces the rows and redraws them,
 * and each bound row receives its model plus the current listener. The compact flag is fixed at
 * construction and handed to every view holder.
 */
package app.batch.progress

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.studentprofile.batch.BatchProgressModel
import co.rios.vmkev.R

class BatchProgressAdapter(@JvmField val isCompactMode: Boolean) : RecyclerView.Adapter<BatchProgressViewHolder>() {
    @JvmField
    var list = ArrayList<BatchProgressModel>(0)
    @JvmField
    var listener: Listener? = null

    override fun getItemCount(): Int = list.size

    /**
     * The caller's list is copied into the adapter's own list, so later edits to items do not
     * show; notifyDataSetChanged then rebinds every row.
     */
    fun setItems(items: ArrayList<BatchProgressModel>) {
        list.clear()
        list.addAll(items)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: BatchProgressViewHolder, position: Int) {
        // The listener is read at bind time, and setListener triggers no rebind, so rows already
        // bound keep whatever listener was set then.
        holder.bind(list[position], listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BatchProgressViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return BatchProgressViewHolder(
            view = LayoutInflater.from(parent.context).inflate(R.layout.layout_user_profile_batch_item, parent, false),
            isCompactMode = isCompactMode
        )
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    interface Listener {
        fun onToggle(isChecked: Boolean, itemTitle: String)
        fun onProgress(percentage: Int, itemTitle: String, totalContentCount: Int, batchName: String)
    }
}
