/*
 * Holds a batch's settings answer: its identity, owner, archive flag, the permissions shared by
 * every co-owner, and the co-owners with their mobile numbers.
 */
package co.classplus.app.data.model.batch.settings

import co.classplus.app.data.model.batch.list.BatchCoownerSettings
import com.google.gson.annotations.SerializedName

/** A batch's settings: {"data": {batchId, batchCode, name, ownerId, isArchived, coownerSettings, coowners}}. */
class BatchSettingsModel {
    @SerializedName("data")
    var batchSettings: BatchSettings? = null

    class BatchSettings {
        var batchId: Int = -1
        var batchCode: String? = null
        var name: String? = null
        var ownerId: Int = -1
        /** Constants.Answer value. */
        var isArchived: Int = 0
        /** What every co-owner of the batch may do. */
        var coownerSettings: BatchCoownerSettings? = null
        /**
         * An absent key keeps the empty list, and each Coowner's id stays -1 when missing.
         */
        var coowners: ArrayList<Coowner> = ArrayList()
    }

    class Coowner {
        var id: Int = -1
        var name: String? = null
        var mobile: String? = null
    }
}
