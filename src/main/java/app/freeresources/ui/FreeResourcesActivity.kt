/*
 * Hosts one study-material fragment that opens at its root folder, under a free-resources title.
 * The fragment calls back through FragmentListener: only a tutor may edit, and filter and
 * data-change notices are ignored.
 */
package app.freeresources.ui

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import app.constants.Constants
import co.classplus.app.ClassplusApplication
import co.classplus.app.ui.base.BaseActivity
import co.rios.vmkev.R

/** The organisation's free study material (drawer option UTIL_FREE_RESOURCES): its root folder. */
class FreeResourcesActivity : BaseActivity(), StudyMaterialFragment.FragmentListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_study_material)
        findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.free_resources)
        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy. commitNow attaches the fragment before onCreate returns.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .add(R.id.fl_study_material, StudyMaterialFragment.newInstance(null, null, true, 0), TAG).commitNow()
    }

    /**
     * Reads the role on every call, so a role change is seen without recreating the activity.
     */
    override fun canEditBatch() = (application as ClassplusApplication).dataManager.getUserType() == Constants.UserRole.TUTOR.value

    override fun setFilterApplied(isFilterApplied: Boolean) = Unit

    override fun onDataChanged() = Unit

    companion object {
        const val TAG = "study_material"
    }
}
