/*
 * Hosts the homework form fragment and an activity-scoped HomeworkCreateViewModel. The form calls
 * onSave with the edited homework. The activity adds the form's attachments and starts the
 * ViewModel's save. saveState then drives the screen: loading while saving, each uploaded url
 * pushed back into the form, and RESULT_OK and finish on success, or an error message.
 */
package app.homework.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import co.classplus.app.data.model.homework.AssignmentDetail
import co.classplus.app.ui.base.BaseActivity
import co.rios.vmkev.R

/**
 * Creates a homework for a batch (PARAM_BATCH_ID, PARAM_BATCH_CODE, PARAM_TOTAL_STUDENTS), or edits
 * one (PARAM_HOMEWORK): hosts the form, hands it the file pickers' results and saves what it gives.
 */
class HomeworkCreateActivity : BaseActivity(), HomeworkCreateUpdateFragment.OnSaveListener {

    lateinit var viewModel: HomeworkCreateViewModel
    /**
     * Looked up by tag on every use. It is null until the add transaction has run, which is why
     * every caller uses ?..
     */
    private val form get() = supportFragmentManager.findFragmentByTag(HomeworkCreateUpdateFragment.TAG) as HomeworkCreateUpdateFragment?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_homework_create)
        viewModel = ViewModelProvider(this, getActivityComponent().vmFactory).get(HomeworkCreateViewModel::class.java)
        // A homework in the intent means edit mode, both for the title and for the form.
        val detail = intent.getParcelableExtra<AssignmentDetail>(PARAM_HOMEWORK)
        findViewById<Toolbar>(R.id.toolbar).setTitle(if (detail != null) R.string.edit_homework else R.string.add_homework)
        // Skipped on recreation, because the fragment manager restores the form itself. The commit
        // is asynchronous, so form can still be null right after this call.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(
            R.id.fl_form, HomeworkCreateUpdateFragment.newInstance(
                detail, intent.getStringExtra(PARAM_BATCH_CODE), detail != null,
                intent.getIntExtra(PARAM_TOTAL_STUDENTS, 0), intent.getIntExtra(PARAM_BATCH_ID, -1)
            ), HomeworkCreateUpdateFragment.TAG
        ).commit()
        // Tied to the activity's lifecycle, so states are delivered only while it is started.
        viewModel.saveState.observe(this) { state ->
            when (state) {
                is HomeworkCreateViewModel.SaveState.Saving -> showLoading()
                is HomeworkCreateViewModel.SaveState.Uploaded -> form?.updateAttachment(state.attachment)
                is HomeworkCreateViewModel.SaveState.Saved -> {
                    hideLoading()
                    // HomeworkListActivity reloads its list only when its form request returns
                    // RESULT_OK.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                is HomeworkCreateViewModel.SaveState.Failed -> {
                    hideLoading()
                    showError(state.message)
                }
            }
        }
    }

    override fun onSave(it: AssignmentDetail) {
        // With no form attached, the homework is saved with no attachments.
        viewModel.save(it, form?.getAllAttachments().orEmpty())
    }

    /** The file pickers answer this activity; their results belong to the form. */
    @Deprecated("Activity API")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only these two request codes are passed on to the form. Other results stop at the
        // activity.
        if (requestCode == 233 || requestCode == 234) form?.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        const val PARAM_BATCH_ID = "PARAM_BATCH_ID"
        const val PARAM_BATCH_CODE = "PARAM_BATCH_CODE"
        const val PARAM_TOTAL_STUDENTS = "PARAM_TOTAL_STUDENTS"
        const val PARAM_HOMEWORK = "PARAM_HOMEWORK"
    }
}
