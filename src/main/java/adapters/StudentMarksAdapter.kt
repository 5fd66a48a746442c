/*
 * Lists one row per student and rebinds every row on any change, since both setters call
 * notifyDataSetChanged. The adapter keeps its own copy of the students, which updateStudents
 * replaces or extends page by page. The online flag decides at bind time whether the time column
 * shows.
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

/**
 * The students' marks of a test: name, marks of the maximum (N/A when absent), grade and, for
 * online tests, the time taken. A tap hands the row on, saying whether it leads to a student's
 * report: always on a student's own screen, else when the student has one.
 */
class StudentMarksAdapter(
    private val context: Context?,
    students: ArrayList<StudentMarks>,
    private val maxMarks: Double,
    private val listener: OnStudentMarksClickListener,
    private val isStudentView: Boolean,
    private val sectionsEnabled: Boolean,
) : RecyclerView.Adapter<StudentMarksAdapter.Holder>() {

    interface OnStudentMarksClickListener {
        fun onStudentMarksClick(student: StudentMarks, isStudent: Boolean)
    }

    /**
     * A copy, so appending pages never edits the list the caller passed in.
     */
    private val students = ArrayList(students)
    private var onlineMode = false

    fun setOnlineMode(online: Boolean) {
        onlineMode = online
        notifyDataSetChanged()
    }

    /**
     * With isRefresh the list is replaced; without it the new page is appended, so passing the
     * same page twice shows its students twice.
     */
    fun updateStudents(list: ArrayList<StudentMarks>, isRefresh: Boolean) {
        if (isRefresh) students.clear()
        students.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = students.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context ?: parent.context).inflate(R.layout.item_student_marks, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val student = students[position]
        holder.name.text = student.name
        // A null mark shows N/A; otherwise the mark is set against the test's maxMarks, so 42.5
        // with 50 gives 42.50/50.00.
        holder.marks.text = student.marks?.let { String.format(Locale.getDefault(), "%.2f/%.2f", it, maxMarks) }
            ?: holder.itemView.context.getString(R.string.n_a)
        holder.grade.text = student.grade.orEmpty()
        val time = student.timeTaken
        holder.time.visibility = if (onlineMode && time != null) View.VISIBLE else View.GONE
        // The time is divided by 60, with the remainder padded to two digits: 125 gives 2:05. The
        // text stays null when no time was recorded.
        holder.time.text = time?.let { String.format(Locale.getDefault(), "%d:%02d", it / 60, it % 60) }
        holder.sections.visibility = if (sectionsEnabled && student.sectionsList != null) View.VISIBLE else View.GONE
        // The flag is true on a student's own screen, or whenever the student has a non-empty
        // solutionUrl; the row's student is captured at bind time.
        holder.itemView.setOnClickListener { listener.onStudentMarksClick(student, isStudentView || !student.solutionUrl.isNullOrEmpty()) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_name)
        val marks: TextView = view.findViewById(R.id.tv_marks)
        val grade: TextView = view.findViewById(R.id.tv_grade)
        val time: TextView = view.findViewById(R.id.tv_time_taken)
        val sections: View = view.findViewById(R.id.iv_sections)
    }
}
