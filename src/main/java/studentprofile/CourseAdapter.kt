/*
 * Binds purchased courses to rows of the payment layout and forwards taps to a Listener. The
 * adapter keeps the very list it was constructed with, and updateCourses refills that same list in
 * place, so the caller's list changes along with the rows.
 */
package studentprofile

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.constants.AccessModes
import co.classplus.app.data.model.studentprofile.course.CourseModel
import co.rios.vmkev.R

/** The purchased courses: name and price; the row opens the course, the receipt link its receipt sheet. */
class CourseAdapter(private val context: Context, private val courses: ArrayList<CourseModel>, private val listener: Listener) :
    RecyclerView.Adapter<CourseAdapter.Holder>() {

    interface Listener {
        fun onReceiptClick(courseBaseModel: CourseModel)

        fun onCourseClick(courseBaseModel: CourseModel)
    }

    /**
     * A null list empties the rows; notifyDataSetChanged redraws every row because no per-item
     * changes are tracked.
     */
    fun updateCourses(list: ArrayList<CourseModel>?) {
        courses.clear()
        courses.addAll(list.orEmpty())
        notifyDataSetChanged()
    }

    override fun getItemCount() = courses.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_profile_payment, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val course = courses[position]
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = course.name
        holder.itemView.findViewById<TextView>(R.id.tv_amount).text = AccessModes.getInstance().format(course.price.toString())
        // The date field is reused as the receipt link: its text is replaced, and a tap on it
        // opens that course's receipt.
        holder.itemView.findViewById<TextView>(R.id.tv_date).apply {
            setText(R.string.download_receipt)
            setOnClickListener { listener.onReceiptClick(course) }
        }
        // Listeners are set again on every bind, so a recycled row always reports the course it
        // now shows.
        holder.itemView.setOnClickListener { listener.onCourseClick(course) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)
}
