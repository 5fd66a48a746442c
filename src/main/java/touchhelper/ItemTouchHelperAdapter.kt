package touchhelper

import androidx.recyclerview.widget.RecyclerView

/** An adapter whose rows an ItemTouchHelper drags to reorder. */
interface ItemTouchHelperAdapter {

    /** Moves the dragged row to the target's place; true when it moved. */
    fun onItemMove(from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean

    /** Shows the drag handle of the row at [itemPosition] (the first row has none). */
    fun updateIndicator(holder: RecyclerView.ViewHolder?, itemPosition: Int)
}
