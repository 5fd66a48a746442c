/*
 * The requests BatchSettingsActivity makes of its presenter; each answer comes back through
 * BatchSettingsView.
 */
package batch.settings

import android.os.Bundle
import co.classplus.app.data.model.batch.list.BatchCoownerSettings

/** What [BatchSettingsPresenter] offers its view. */
interface BatchSettingsContract<V : BatchSettingsView> {

    /**
     * isArchive is 1 or 0. isForcefully starts at 0 and is 1 only once the user has confirmed the
     * server's message.
     */
    fun archiveBatch(batchCode: String?, isArchive: Int, isForcefully: Int)

    fun updatePermission(batchCode: String?, permission: BatchCoownerSettings.PERMISSIONS, value: Boolean)

    fun deleteCoowner(batchId: Int, coownerId: Int)

    fun hasResourcesFeature(): Boolean

    fun fetchBatchSettings(batchCode: String?)

    fun isCurrentUserId(userId: Int): Boolean

    fun deleteBatch(batchCode: String?)

    fun retryPendingRequest(bundle: Bundle?, api: String?)
}
