/*
 * Builds a folder request from the intent's extras and the typed name, then posts it through the
 * data manager when save is tapped. PARAM_TYPE 4 pre-fills the given name and sends the folder's
 * id, so the server edits that folder. Any other type sends no id, which creates a folder under
 * PARAM_PARENT_FOLDER. The tags are only shown on screen and sent as ids. The call runs on the io
 * scheduler and reports on the ui one; the disposable container ties it to this screen's life.
 */
package co.classplus.app.ui.common.freeresources.studymaterial.newfolder

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import app.constants.CountFormatter
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.base.NameId
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BaseActivity
import co.rios.vmkev.R
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable

/**
 * Creates (PARAM_TYPE 1, in PARAM_PARENT_FOLDER) or edits (4, folder PARAM_ID) a study-material
 * folder of a batch (PARAM_BATCH_RESOURCE_ID, -1 for free material): its name, keeping its tags.
 * Saves through the server and returns RESULT_OK with IS_BATCH_NEW_FOLDER for a batch's new folder.
 */
class NewFolderActivity : BaseActivity() {

    /**
     * Holds the save call so that onDestroy can cancel it; a reply that comes after that no longer
     * hides loading or finishes the screen.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_folder)
        val type = intent.getIntExtra("PARAM_TYPE", 1)
        val batchId = intent.getIntExtra("PARAM_BATCH_RESOURCE_ID", -1)
        val tags = intent.getParcelableArrayListExtra<NameId>("PARAM_TAGS") ?: arrayListOf()
        val name = findViewById<EditText>(R.id.et_folder_name)
        // Only an edit starts from the old name; a new folder starts empty.
        if (type == 4) name.setText(intent.getStringExtra("PARAM_NAME"))
        findViewById<TextView>(R.id.tv_tags).text = CountFormatter.formatTags(tags)
        findViewById<android.view.View>(R.id.btn_save).setOnClickListener {
            val app = application as ClassplusApplication
            val body = JsonObject().apply {
                if (type == 4) addProperty("id", intent.getIntExtra("PARAM_ID", 0))
                addProperty("name", name.text.toString())
                addProperty("batchId", batchId)
                addProperty("parentId", intent.getIntExtra("PARAM_PARENT_FOLDER", 0))
                // Tags go as a list of their ids; with no PARAM_TAGS extra the list is sent empty
                // rather than left out.
                add("tagIds", JsonArray().also { array -> tags.forEach { array.add(it.id) } })
            }
            showLoading()
            disposables.add(app.dataManager.saveStudyFolder(app.dataManager.getAccessToken(), body)
                .subscribeOn(app.schedulerProvider.io()).observeOn(app.schedulerProvider.ui())
                .subscribe({
                    hideLoading()
                    // True only for a new folder in a batch with a positive id: PARAM_TYPE 1 with
                    // batchId 5 gives true, while an edit, or batchId -1, gives false.
                    setResult(Activity.RESULT_OK, Intent().putExtra("IS_BATCH_NEW_FOLDER", type == 1 && batchId > 0))
                    finish()
                }, {
                    hideLoading()
                    // A failure that is not a RetrofitException passes null to the toast.
                    showToast((it as? RetrofitException)?.getErrorMessage())
                }))
        }
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }
}
