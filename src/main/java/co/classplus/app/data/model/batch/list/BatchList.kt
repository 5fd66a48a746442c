/*
 * Holds a batch's id, name and code for lists and filters, and the filter answer whose "data"
 * object carries them in batchesList, empty when absent.
 */
package co.classplus.app.data.model.batch.list

import com.google.gson.annotations.SerializedName

/** A batch as lists and filters show it. */
open class BatchList {
    var id: Int = 0
    var name: String = ""
    var batchCode: String? = null
}

/** The batches a filter can pick: {"data": {"batchesList": […]}}. */
class TotalBatchesModel {
    @SerializedName("data")
    var totalBatches: TotalBatches? = null

    class TotalBatches {
        var batchesList: MutableList<BatchList> = ArrayList()
    }
}
