/*
 * Opens one folder of study material by hosting StudyMaterialFragment for the folder id passed to
 * start, with the folder name as the toolbar title. start packs every argument into the intent.
 * onCreate reads back the batch, co-owner settings, free flag, id and filter flag and hands them
 * to the fragment. The fragment calls back through FragmentListener, where only canEditBatch has
 * an effect.
 */
package co.classplus.app.ui.common.freeresources.multilevelFolderDetails

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import app.constants.Constants
import app.freeresources.ui.StudyMaterialFragment
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.base.BatchBaseModel
import co.classplus.app.data.model.base.NameId
import co.classplus.app.data.model.batch.list.BatchCoownerSettings
import co.classplus.app.ui.base.BaseActivity
import co.rios.vmkev.R

/** A sub-folder of study material: the same screen for that folder id, titled with its name. */
class MultilevelFolderDetailsActivity : BaseActivity(), StudyMaterialFragment.FragmentListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_study_material)
        findViewById<Toolbar>(R.id.toolbar).title = intent.getStringExtra(PARAM_NAME)
        // Runs only on a fresh start: after recreation the fragment manager restores the fragment,
        // and adding it again would stack a second copy. commitNow adds it before onCreate
        // returns. Missing extras default to free, folder id 0 and filter visible.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.fl_study_material, StudyMaterialFragment.newInstance(
            intent.getParcelableExtra(PARAM_BATCH), intent.getParcelableExtra(PARAM_SETTINGS), intent.getBooleanExtra(PARAM_IS_FREE, true),
            intent.getIntExtra(PARAM_ID, 0), intent.getBooleanExtra(PARAM_FILTER_VISIBLE, true)), TAG).commitNow()
    }

    /**
     * Editing is allowed only when the stored user type is the tutor role.
     */
    override fun canEditBatch() = (application as ClassplusApplication).dataManager.getUserType() == Constants.UserRole.TUTOR.value

    override fun setFilterApplied(isFilterApplied: Boolean) = Unit

    override fun onDataChanged() = Unit

    companion object {
        /**
         * Tag of the hosted fragment in the fragment manager.
         */
        const val TAG = "study_material"
        private const val PARAM_NAME = "PARAM_NAME"
        private const val PARAM_ID = "PARAM_ID"
        private const val PARAM_BATCH = "param_batch_details"
        private const val PARAM_SETTINGS = "param_coowner_settings"
        private const val PARAM_IS_FREE = "PARAM_IS_FREE_RESOURCE"
        private const val PARAM_SOURCE = "PARAM_SOURCE"
        private const val PARAM_TAGS = "PARAM_TAGS"
        private const val PARAM_FILTER_VISIBLE = "PARAM_FILTER_VISIBLE"

        @JvmStatic
        fun start(activity: Activity, name: String, id: Int, batch: BatchBaseModel?, settings: BatchCoownerSettings?, isFree: Boolean, source: String, tags: ArrayList<NameId>?, filterVisible: Boolean) {
            activity.startActivity(Intent(activity, MultilevelFolderDetailsActivity::class.java).putExtra(PARAM_NAME, name).putExtra(PARAM_ID, id)
                .putExtra(PARAM_BATCH, batch).putExtra(PARAM_SETTINGS, settings).putExtra(PARAM_IS_FREE, isFree).putExtra(PARAM_SOURCE, source)
                .putParcelableArrayListExtra(PARAM_TAGS, tags).putExtra(PARAM_FILTER_VISIBLE, filterVisible))
        }
    }
}
