/*
 * Binds a student's attendance records, held in a mutable list, to RecyclerView rows. updateData
 * either replaces the list or appends a page, then redraws every row. Each row shows the date and
 * class joined, present or absent, the topic, and a rating cell. The rating cell's text depends on
 * the record's own rating and on the presenter's teacher and rating-closed flags. A tap sends the
 * record to the AdapterListener.
 */
package attendance2

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.attendance.StudentAttendance
import co.rios.vmkev.R

/** A student's attendance records: day and class, present or absent, topic, rating (or a prompt to rate). */
class AttendanceAdapter(
    private val items: ArrayList<StudentAttendance>,
    private val activity: Activity?,
    private val presenter: AttendancePresenter<AttendanceView>,
    private val listener: AdapterListener,
) : RecyclerView.Adapter<AttendanceAdapter.ViewHolder>() {

    interface AdapterListener {
        fun onAttendanceItemClick(item: StudentAttendance)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val date: TextView = view.findViewById(R.id.tv_date)
        val status: TextView = view.findViewById(R.id.tv_status)
        val topic: TextView = view.findViewById(R.id.tv_topic)
        val rating: TextView = view.findViewById(R.id.tv_rating)
    }

    /** Replaces the records ([isRefresh]) or adds a page to them. */
    fun updateData(list: List<StudentAttendance>?, isRefresh: Boolean) {
        // A refresh clears the list first, so a reloaded month replaces the old rows instead of
        // adding to them; a null list with isRefresh true leaves the list empty.
        if (isRefresh) items.clear()
        list?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(activity ?: parent.context).inflate(R.layout.item_student_attendance, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val context = holder.itemView.context
        // Null parts are dropped before joining, so a record with a date but no class shows only
        // the date, without the separator.
        holder.date.text = listOfNotNull(item.date, item.className).joinToString(" · ")
        // Only an isPresent of exactly 1 reads as present; 0 or any other value shows absent.
        holder.status.setText(if (item.isPresent == 1) R.string.present else R.string.absent)
        holder.topic.text = item.topicName.orEmpty()
        // A positive rating always wins. An unrated record shows the rate prompt only to a
        // non-teacher, and only while the last loaded page said rating is open. Otherwise the cell
        // is empty.
        holder.rating.text = when {
            item.rating > 0 -> context.getString(R.string.label_rating_x, item.rating)
            !presenter.isTeacher() && !presenter.isRatingClosed() -> context.getString(R.string.rate_class)
            else -> ""
        }
        holder.itemView.setOnClickListener { listener.onAttendanceItemClick(item) }
    }
}
