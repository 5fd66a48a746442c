package co.classplus.app.ui.tutor.batchdetails.homework.selectStudent

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import co.classplus.app.data.model.base.StudentBaseModel
import co.classplus.app.ui.base.BaseActivity
import co.rios.vmkev.R
import studentselection.BatchStudentsFragment

/**
 * Picks students of a batch (param_batch_code): the ticked ones come back as the result
 * (param_selected_students).
 */
class SelectHomeworkStudentActivity : BaseActivity(), BatchStudentsFragment.StudentSelectionListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_homework_student)
        findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.select_students)
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .add(R.id.fl_students, BatchStudentsFragment.newInstance(intent.getStringExtra(PARAM_BATCH_CODE)), BatchStudentsFragment.TAG)
            .commit()
    }

    override fun onStudentsSelected(selectedStudents: ArrayList<StudentBaseModel>) {
        setResult(RESULT_OK, Intent().putParcelableArrayListExtra(PARAM_SELECTED_STUDENTS, selectedStudents))
        finish()
    }

    companion object {
        const val PARAM_BATCH_CODE = "param_batch_code"
        const val PARAM_SELECTED_STUDENTS = "param_selected_students"
    }
}
