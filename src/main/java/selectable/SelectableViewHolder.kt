/*
 * Binds one selectable row, a name and a checkbox, and reports check changes to an
 * OnSelectionChangedListener. Tapping anywhere on the row flips the checkbox, which fires the same
 * listener as tapping the box itself.
 */
package selectable

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.classplus.app.ui.base.Selectable
import co.rios.vmkev.R

class SelectableViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private var nameText: TextView? = null
    private var checkBox: CheckBox? = null

    init {
        nameText = itemView.findViewById(R.id.tv_selectable_name)
        checkBox = itemView.findViewById(R.id.cb_selectable)
        itemView.setOnClickListener { onItemClicked(this, it) }
    }

    internal fun bind(item: Selectable, isSelected: Boolean, listener: OnSelectionChangedListener) {
        nameText?.text = item.itemName
        // The old listener is removed before setting the state, so restoring isSelected on a
        // recycled row does not report a change for the previous item.
        checkBox?.setOnCheckedChangeListener(null)
        checkBox?.isChecked = isSelected
        checkBox?.setOnCheckedChangeListener { buttonView, isChecked ->
            onCheckChanged(listener, item, buttonView, isChecked)
        }
    }

    companion object {

        private fun onCheckChanged(
            listener: OnSelectionChangedListener, item: Selectable,
            buttonView: CompoundButton, isChecked: Boolean
        ) {
            listener.onSelectionChanged(item, isChecked)
        }

        private fun onItemClicked(holder: SelectableViewHolder, v: View) {
            // Toggling through isChecked fires the listener set in bind, so a row click reports
            // the new state.
            holder.checkBox?.apply { isChecked = !isChecked }
        }
    }
}
