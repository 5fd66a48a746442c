/*
 * Describes a batch and lets it travel between screens as a Parcelable, with the parcel holding
 * the object as a single Gson JSON string. Two batches are equal when both their id and their code
 * match.
 */
package co.classplus.app.data.model.base

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/**
 * A batch as the screens pass it on: its id and code, name, owning tutor and creation date.
 */
open class BatchBaseModel() : Parcelable {
    var batchId: Int = -1
    var batchCode: String? = null
    var name: String? = null
    /** The user id of the tutor who owns the batch. */
    var ownerId: Int? = null
    private var createdDate: String? = null

    fun getCreatedDate(): String? = createdDate

    fun setCreatedDate(date: String?) {
        createdDate = date
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A subclass's fields go into the JSON too, but createFromParcel rebuilds a plain
        // BatchBaseModel, so only this class's fields come back.
        parcel.writeString(Gson().toJson(this))
    }

    override fun describeContents() = 0

    /** What a list of batches shows for it. */
    override fun toString() = name.orEmpty()

    override fun equals(other: Any?) = other is BatchBaseModel && other.batchId == batchId && other.batchCode == batchCode

    /**
     * Uses batchId alone, which agrees with equals because equal batches share the same id.
     */
    override fun hashCode() = batchId

    companion object CREATOR : Parcelable.Creator<BatchBaseModel> {
        override fun createFromParcel(parcel: Parcel): BatchBaseModel = Gson().fromJson(parcel.readString(), BatchBaseModel::class.java)
        override fun newArray(size: Int) = arrayOfNulls<BatchBaseModel>(size)
    }
}

/** A list of batches: {"data": [batch]}. */
class BatchBaseListModel {
    var data: ArrayList<BatchBaseModel>? = null
}
