/*
 * Shows one batch's settings and sends each change through the presenter, then redraws from the
 * presenter's callbacks. onCreate wires the controls and starts the fetch. onBatchSettingsFetched
 * stores the settings and fills the screen, and every later callback reads or updates that stored
 * copy. Permission switches change at once, then keep or roll back their state when the server
 * answers, using the requested map. Archiving may need a second, forced request after the user
 * confirms the server's message.
 */
package batch.settings

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.soldanix.BatchTabOrderActivity
import co.classplus.app.data.model.batch.list.BatchCoownerSettings
import co.classplus.app.data.model.batch.list.BatchCoownerSettings.PERMISSIONS
import co.classplus.app.data.model.batch.settings.BatchSettingsModel
import co.classplus.app.data.model.batchV2.ArchiveBatchesResponse
import co.classplus.app.ui.base.BaseActivity
import co.rios.vmkev.R

/**
 * A batch's settings (param_batch_code), for its owner and co-owners: archive state and the tab
 * order; the owner also sets what co-owners may do, removes co-owners and deletes the batch (the
 * screen then closes with RESULT_BATCH_DELETED).
 */
class BatchSettingsActivity : BaseActivity(), BatchSettingsView {

    /**
     * Injected by the activity component in onCreate; it must be set before attachView and before
     * any click reaches it.
     */
    lateinit var presenter: BatchSettingsPresenter<BatchSettingsView>
    /**
     * The last fetched settings; null until the first answer arrives, and until then the archive
     * button does nothing.
     */
    var settings: BatchSettingsModel.BatchSettings? = null
        private set
    /** The value each permission switch asked for, stored when the server confirms it. */
    private val requested = HashMap<PERMISSIONS, Boolean>()
    /**
     * What the last archive request asked for, 1 to archive or 0 to unarchive, kept so a
     * confirmation can repeat the same request.
     */
    private var archiveRequested = 0
    /**
     * Read from the launching intent on every use; null when the extra is missing, and passed on
     * as is.
     */
    private val batchCode get() = intent.getStringExtra(PARAM_BATCH_CODE)

    /**
     * Any permission other than TEST_PERMISSION maps to the student-management switch.
     */
    private fun switch(permission: PERMISSIONS): Switch = findViewById(
        if (permission == PERMISSIONS.TEST_PERMISSION) R.id.switch_test_permission else R.id.switch_student_permission)

    /**
     * Only a stored 1 counts as allowed; 0 or any other number shows the switch off.
     */
    private fun BatchCoownerSettings.valueOf(permission: PERMISSIONS) =
        (if (permission == PERMISSIONS.TEST_PERMISSION) testPermission else studentManagementPermission) == 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById below, and the presenter attached before
        // the fetch at the end can call back.
        setContentView(R.layout.activity_batch_settings)
        getActivityComponent().inject(this)
        presenter.attachView(this)
        findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.batch_settings)
        findViewById<View>(R.id.tv_archive).setOnClickListener {
            val current = settings ?: return@setOnClickListener
            // Asks for the opposite of the current state: isArchived 1 sends 0, anything else
            // sends 1. isForcefully 0 lets the server ask for confirmation first.
            archiveRequested = if (current.isArchived == 1) 0 else 1
            presenter.archiveBatch(batchCode, archiveRequested, 0)
        }
        findViewById<View>(R.id.tv_tab_order).setOnClickListener {
            startActivity(Intent(this, BatchTabOrderActivity::class.java).putExtra(BatchTabOrderActivity.PARAM_BATCH_CODE, batchCode))
        }
        PERMISSIONS.values().forEach { permission ->
            switch(permission).setOnCheckedChangeListener { button, isChecked ->
                if (button.tag == SHOWING) return@setOnCheckedChangeListener
                // The switch already shows the new state; the value is kept so onPermissionUpdated
                // can store it into the settings once the server agrees.
                requested[permission] = isChecked
                presenter.updatePermission(batchCode, permission, isChecked)
            }
        }
        findViewById<View>(R.id.tv_delete_batch).setOnClickListener {
            // Deleting needs a yes in this dialog; the outcome comes back through onBatchDeleted.
            AlertDialog.Builder(this).setMessage(R.string.delete_batch_confirm)
                .setPositiveButton(R.string.yes) { _, _ -> presenter.deleteBatch(batchCode) }
                .setNegativeButton(R.string.cancel, null).show()
        }
        presenter.fetchBatchSettings(batchCode)
    }

    /** Shows a switch's state without taking it as the user's change. */
    private fun showSwitch(permission: PERMISSIONS, checked: Boolean) = switch(permission).run {
        // The check listener returns early while the tag is SHOWING, so this programmatic change
        // sends no update. The tag is cleared right after so the user's next tap is sent.
        tag = SHOWING
        isChecked = checked
        tag = null
    }

    override fun onDestroy() {
        // Pairs with attachView in onCreate and runs before the activity itself is torn down.
        presenter.detachView()
        super.onDestroy()
    }

    override fun showToast(message: Int) = showToastRes(message)

    override fun onBatchSettingsFetched(settings: BatchSettingsModel.BatchSettings?) {
        // A null answer leaves the screen as it was.
        this.settings = settings ?: return
        findViewById<TextView>(R.id.tv_batch_name).text = settings.name
        showArchiveState()
        // Owner-only controls are shown only when the signed-in user's id matches the batch's
        // ownerId.
        val isOwner = presenter.isCurrentUserId(settings.ownerId)
        findViewById<View>(R.id.ll_owner_settings).visibility = if (isOwner) View.VISIBLE else View.GONE
        // Missing co-owner settings are replaced by a default object stored back into the
        // settings, so onPermissionUpdated has an object to write confirmed values into.
        val coownerSettings = settings.coownerSettings ?: BatchCoownerSettings().also { settings.coownerSettings = it }
        PERMISSIONS.values().forEach { showSwitch(it, coownerSettings.valueOf(it)) }
        val list = findViewById<LinearLayout>(R.id.ll_coowners)
        // The list is rebuilt on every fetch, including the refetch after a co-owner is removed;
        // without clearing, rows would repeat.
        list.removeAllViews()
        if (settings.coowners.isEmpty()) findViewById<TextView>(R.id.tv_coowners_title).setText(R.string.no_coowners)
        else findViewById<TextView>(R.id.tv_coowners_title).setText(R.string.coowners)
        settings.coowners.forEach { coowner ->
            val row = layoutInflater.inflate(R.layout.item_coowner, list, false)
            row.findViewById<TextView>(R.id.tv_coowner_name).text = coowner.name
            row.findViewById<View>(R.id.tv_remove_coowner).setOnClickListener {
                AlertDialog.Builder(this).setMessage(getString(R.string.remove_x_from_batch, coowner.name))
                    .setPositiveButton(R.string.yes) { _, _ -> presenter.deleteCoowner(settings.batchId, coowner.id) }
                    .setNegativeButton(R.string.cancel, null).show()
            }
            list.addView(row)
        }
    }

    private fun showArchiveState() {
        // Null settings or any value but 1 show the batch as active.
        val archived = settings?.isArchived == 1
        findViewById<TextView>(R.id.tv_archive_state).text = getString(R.string.batch_status_x, getString(if (archived) R.string.archived else R.string.active))
        findViewById<TextView>(R.id.tv_archive).setText(if (archived) R.string.unarchive_batch else R.string.archive_batch)
    }

    override fun onArchiveResponse(data: ArchiveBatchesResponse.ArchiveData?, isForcefully: Int) {
        data ?: return
        // Only an unforced request can ask for confirmation. After yes, the same value is sent
        // with isForcefully 1, and that answer falls through to the update below. The value is
        // copied now so the dialog resends this request's value even if another click changes
        // archiveRequested.
        if (isForcefully == 0 && data.isConfirmationRequired == 1) {
            val isArchive = archiveRequested
            AlertDialog.Builder(this).setMessage(data.message)
                .setPositiveButton(R.string.yes) { _, _ -> presenter.archiveBatch(batchCode, isArchive, 1) }
                .setNegativeButton(R.string.cancel, null).show()
            return
        }
        // The state shown is the one the server returned, not the one requested.
        settings?.isArchived = data.isArchived
        showArchiveState()
    }

    override fun onPermissionUpdated(permission: PERMISSIONS) {
        // Without a recorded request there is nothing to store.
        val value = requested[permission] ?: return
        settings?.coownerSettings?.let {
            // Stored as 1 or 0 so that a later failure rolls the switch back to this confirmed
            // value.
            if (permission == PERMISSIONS.TEST_PERMISSION) it.testPermission = if (value) 1 else 0
            else it.studentManagementPermission = if (value) 1 else 0
        }
        showSwitch(permission, value)
    }

    override fun onPermissionUpdateFailed(permission: PERMISSIONS) {
        // Rolls back to the last confirmed value; with no settings loaded the switch shows off.
        showSwitch(permission, settings?.coownerSettings?.valueOf(permission) == true)
    }

    override fun onCoownerDeleted(message: String?) {
        showToast(message)
        // Refetches so the removed co-owner drops out of the rebuilt list.
        presenter.fetchBatchSettings(batchCode)
    }

    override fun onBatchDeleted() {
        // The result is set before finish so the caller receives RESULT_BATCH_DELETED.
        setResult(RESULT_BATCH_DELETED)
        finish()
    }

    companion object {
        const val PARAM_BATCH_CODE = "param_batch_code"
        /**
         * RESULT_FIRST_USER is 1, so this is 2.
         */
        const val RESULT_BATCH_DELETED = RESULT_FIRST_USER + 1
        /**
         * Tag value marking a switch change made by the screen itself.
         */
        private const val SHOWING = "showing"
    }
}
