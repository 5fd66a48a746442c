/*
 * The callbacks through which the presenter reports each request's result to the batch-settings
 * screen, which redraws from them.
 */
package batch.settings

import co.classplus.app.data.model.batch.list.BatchCoownerSettings
import co.classplus.app.data.model.batch.settings.BatchSettingsModel
import co.classplus.app.data.model.batchV2.ArchiveBatchesResponse
import co.classplus.app.ui.base.MvpView

/** The batch-settings screen as [BatchSettingsPresenter] drives it. */
interface BatchSettingsView : MvpView {

    fun showToast(message: Int)

    /** A non-forced request (isForcefully 0) may answer that the screen must confirm first. */
    fun onArchiveResponse(data: ArchiveBatchesResponse.ArchiveData?, isForcefully: Int)

    /**
     * The screen puts the switch back to its last confirmed value.
     */
    fun onPermissionUpdateFailed(permission: BatchCoownerSettings.PERMISSIONS)

    /**
     * The server accepted the value the switch asked for.
     */
    fun onPermissionUpdated(permission: BatchCoownerSettings.PERMISSIONS)

    fun onCoownerDeleted(message: String?)

    fun onBatchDeleted()

    fun onBatchSettingsFetched(settings: BatchSettingsModel.BatchSettings?)
}
