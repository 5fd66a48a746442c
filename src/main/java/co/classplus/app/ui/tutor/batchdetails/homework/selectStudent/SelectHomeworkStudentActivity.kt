/*
 * Hosts BatchStudentsFragment for a batch code and acts as its selection listener. It answers
 * which students start ticked, using the homework form's extras. When the fragment reports a
 * choice, it returns the ticked students together with a compact all-or-some encoding of them,
 * then finishes. The fragment is added only on a fresh start, so after recreation the restored one
 * is kept.
 */
package co.classplus.app.ui.tutor.batchdetails.homework.selectStudent

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import co.classplus.app.data.model.base.StudentBaseModel
import co.classplus.app.ui.base.BaseActivity
import co.rios.vmkev.R
import studentselection.BatchStudentsFragment

/**
 * Picks students of a batch (param_batch_code), opening with the homework form's choice ticked: the
 * ticked ones come back as the result (param_selected_students).
 */
class SelectHomeworkStudentActivity : BaseActivity(), BatchStudentsFragment.StudentSelectionListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_homework_student)
        findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.select_students)
        // PARAM_BATCH_CODE is read first, and EXTRA_BATCH_CODE only when the first is missing. If
        // neither is present, null is passed on.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .add(R.id.fl_students, BatchStudentsFragment.newInstance(intent.getStringExtra(PARAM_BATCH_CODE) ?: intent.getStringExtra(EXTRA_BATCH_CODE)), BatchStudentsFragment.TAG)
            .commit()
    }

    override fun onStudentsSelected(selectedStudents: ArrayList<StudentBaseModel>) {
        setResult(RESULT_OK, Intent().putParcelableArrayListExtra(PARAM_SELECTED_STUDENTS, selectedStudents).also { homeworkResult(it, selectedStudents) })
        finish()
    }

    /** The homework form's current choice: all, all but the unselected, or the selected. */
    override fun isPreselected(student: StudentBaseModel): Boolean {
        val all = intent.getBooleanExtra(EXTRA_IS_ALL_SELECTED, false)
        val ids = intent.getIntegerArrayListExtra(if (all) EXTRA_UNSELECTED_ITEMS else EXTRA_SELECTED_ITEMS).orEmpty()
        // The inequality flips membership when all is set. For example, all=true with unselected
        // [4] leaves only student 4 unticked, while all=false with selected [4] ticks only student
        // 4.
        return all != student.studentId in ids
    }

    /**
     * The homework form's result: all students (none left out), all except the unticked ones (more
     * ticked than not), or the ticked ones.
     */
    private fun homeworkResult(result: Intent, selectedStudents: ArrayList<StudentBaseModel>) {
        // The full roster comes from the hosted fragment's selector items. If the fragment or
        // selector isn't found, the roster is empty, so unticked is empty and any non-empty choice
        // counts as all selected.
        val all = (supportFragmentManager.findFragmentByTag(BatchStudentsFragment.TAG) as? BatchStudentsFragment)
            ?.selectorFragment?.getItems().orEmpty().filterIsInstance<StudentBaseModel>().map { it.studentId }
        val ticked = selectedStudents.map { it.studentId }
        val unticked = all.filterNot { it in ticked }
        // For example, with 10 students and 7 ticked, 3 < 7 gives all=true and the 3 unticked ids.
        // With 5 ticked, 5 < 5 fails and the 5 ticked ids are sent. Only one of the two lists is
        // ever filled.
        val allSelected = unticked.size < ticked.size
        result.putExtra(EXTRA_IS_ALL_SELECTED, allSelected)
            .putIntegerArrayListExtra(EXTRA_SELECTED_ITEMS, ArrayList(if (allSelected) emptyList() else ticked))
            .putIntegerArrayListExtra(EXTRA_UNSELECTED_ITEMS, ArrayList(if (allSelected) unticked else emptyList()))
    }

    companion object {
        const val PARAM_BATCH_CODE = "param_batch_code"
        const val EXTRA_BATCH_CODE = "EXTRA_BATCH_CODE"
        const val EXTRA_IS_ALL_SELECTED = "EXTRA_IS_ALL_SELECTED"
        const val EXTRA_SELECTED_ITEMS = "EXTRA_SELECTED_ITEMS"
        const val EXTRA_UNSELECTED_ITEMS = "EXTRA_UNSELECTED_ITEMS"
        const val PARAM_SELECTED_STUDENTS = "param_selected_students"
    }
}
