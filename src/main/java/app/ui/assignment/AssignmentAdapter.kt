/*
 * Shows a filter button at position 0, then the assignments, then an optional loader row. Adapter
 * positions are one ahead of list indices. Assignments are merged by id, and any add or
 * removeLoader hides the loader for good until the adapter is recreated.
 */
package app.ui.assignment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.studentprofile.Assignment.AssignmentModel
import co.rios.vmkev.R

/**
 * The assignments tab's list: a filter button above the assignments, each with its batch or course, date
 * and status; a loader row until the first assignments or the end. [setLoading] marks the filter button as
 * in use (filters applied).
 */
class AssignmentAdapter(private val onFilterClick: () -> Unit) : RecyclerView.Adapter<AssignmentAdapter.Holder>() {

    interface AssignmentItemListener {
        fun onAssignmentClicked(assignmentModel: AssignmentModel)
    }

    /**
     * Kept unique by id through addAssignments.
     */
    private val assignments = ArrayList<AssignmentModel>()
    private var listener: AssignmentItemListener? = null
    /**
     * Starts true, so a fresh adapter shows the filter row and a loader.
     */
    private var showLoader = true
    private var filtersApplied = false

    fun setListener(listener: AssignmentItemListener) {
        this.listener = listener
    }

    /** Adds the assignments to the list; one already listed is replaced by its new copy. */
    fun addAssignments(list: ArrayList<AssignmentModel>) {
        // Each incoming item is looked up by id: a match is replaced in place, keeping its
        // position, and new ones are appended in the given order.
        list.forEach { assignment -> assignments.indexOfFirst { it.id == assignment.id }.let { if (it >= 0) assignments[it] = assignment else assignments.add(assignment) } }
        // The loader hides even when the list was empty.
        showLoader = false
        notifyDataSetChanged()
    }

    /** The list becomes these assignments. */
    fun setAssignments(list: ArrayList<AssignmentModel>) {
        assignments.clear()
        addAssignments(list)
    }

    fun removeLoader() {
        showLoader = false
        notifyDataSetChanged()
    }

    /**
     * Despite its name, the flag only switches the filter button's label. Only position 0 is
     * rebound.
     */
    fun setLoading(loading: Boolean) {
        filtersApplied = loading
        notifyItemChanged(0)
    }

    /**
     * Filter row plus assignments plus an optional loader: 3 assignments with the loader on give 5
     * rows, 0 filter, 1 to 3 assignments, 4 loader.
     */
    override fun getItemCount() = assignments.size + if (showLoader) 2 else 1

    override fun getItemViewType(position: Int) = when {
        position == 0 -> R.layout.item_tab_filter
        // Any position past the last assignment is the loader row.
        position > assignments.size -> LOADER
        else -> R.layout.item_profile_test
    }

    /**
     * The view type is the layout id itself; LOADER (0) is never inflated and gets a plain
     * ProgressBar instead.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(if (viewType == LOADER) ProgressBar(parent.context) else LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        if (position == 0) {
            (holder.itemView as TextView).setText(if (filtersApplied) R.string.filters_applied else R.string.filter)
            holder.itemView.setOnClickListener { onFilterClick() }
            return
        }
        // Shifts by one for the filter row; the loader row finds nothing and returns unbound.
        val assignment = assignments.getOrNull(position - 1) ?: return
        holder.title.text = assignment.title
        // Null source or date is dropped, so one part shows alone without a separator.
        holder.info.text = listOfNotNull(assignment.source, assignment.assignedOn).joinToString(" · ")
        // Only status 2 reads as submitted; every other value shows as pending.
        holder.result.setText(if (assignment.status == SUBMITTED) R.string.submitted else R.string.pending)
        holder.itemView.setOnClickListener { listener?.onAssignmentClicked(assignment) }
    }

    /**
     * Lookups are lazy, so filter and loader rows, which never bind them, never search for these
     * ids.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView by lazy { view.findViewById(R.id.tv_title) }
        val info: TextView by lazy { view.findViewById(R.id.tv_info) }
        val result: TextView by lazy { view.findViewById(R.id.tv_result) }
    }

    private companion object {
        const val SUBMITTED = 2
        const val LOADER = 0
    }
}
