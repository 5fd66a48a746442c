/*
 * Binds each test section to a row of its name and, when showMarks is set, its marks out of the
 * section's maximum. The adapter reads the sections list it was given at each bind and never
 * changes it. The caller therefore owns that list and must notify the adapter after editing it.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.tests.stats.StudentMarks
import co.rios.vmkev.R
import java.util.Locale

/** A student's section-wise marks of a test; the marks column shows when [showMarks]. */
class SectionsAdapter(
    private val context: Context,
    private val sections: ArrayList<StudentMarks.Section>,
    private val isSelectable: Boolean,
    private val showMarks: Boolean,
    @Suppress("unused") private val listener: OnSectionClickListener,
) : RecyclerView.Adapter<SectionsAdapter.Holder>() {

    /** What a screen listing sections hears; the statistics sheet needs nothing. */
    interface OnSectionClickListener

    override fun getItemCount() = sections.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_section, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val section = sections[position]
        holder.name.text = section.name
        holder.marks.visibility = if (showMarks) View.VISIBLE else View.GONE
        // The marks are formatted even when hidden, with two decimals in the default locale: 7.5
        // of 10 gives 7.50/10.00, or 7,50/10,00 where the comma is the decimal mark.
        holder.marks.text = String.format(Locale.getDefault(), "%.2f/%.2f", section.marks, section.maxMarks)
        holder.itemView.isClickable = isSelectable
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_section_name)
        val marks: TextView = view.findViewById(R.id.tv_section_marks)
    }
}
