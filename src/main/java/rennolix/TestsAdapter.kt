/*
 * Shows a batch's tests from a list it refills in place. The presenter formats the dates, and the
 * marks text is built here.
 */
package rennolix

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.student.dashboard.StudentBatchTest
import co.rios.vmkev.R

/**
 * The student's tests of one batch: name, date and the student's marks.
 */
class TestsAdapter(
    private val tests: ArrayList<StudentBatchTest>,
    private val activity: Activity?,
    private val presenter: RennoLixMvpPresenter<RennoLixView>,
) : RecyclerView.Adapter<TestsAdapter.TestHolder>() {

    class TestHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_test_name)
        val date: TextView = view.findViewById(R.id.tv_test_date)
        val marks: TextView = view.findViewById(R.id.tv_test_marks)
    }

    fun updateList(list: ArrayList<StudentBatchTest>?) {
        // Clears the list passed to the constructor, so the caller's list changes too.
        tests.clear()
        // A null list leaves the adapter empty.
        list?.let { tests.addAll(it) }
        notifyDataSetChanged()
    }

    override fun getItemCount() = tests.size

    /**
     * Inflates with the activity when one is given, otherwise with the parent's context.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        TestHolder(LayoutInflater.from(activity ?: parent.context).inflate(R.layout.item_student_batch_test, parent, false))

    override fun onBindViewHolder(holder: TestHolder, position: Int) {
        val test = tests[position]
        holder.name.text = test.testName
        holder.date.text = presenter.formatDateTime(test.startTime)
        // Null marks show the not-attempted text instead of a score.
        holder.marks.text = test.marks?.let {
            holder.itemView.context.getString(R.string.label_marks_of, marks(it), marks(test.maxMarks))
        } ?: holder.itemView.context.getString(R.string.not_attempted)
    }

    /**
     * Whole values drop the decimal: 18.0 gives "18", while 18.5 stays "18.5".
     */
    private fun marks(value: Double) = if (value % 1.0 == 0.0) value.toLong().toString() else value.toString()
}
