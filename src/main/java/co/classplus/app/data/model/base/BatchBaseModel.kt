package co.classplus.app.data.model.base

import android.os.Parcel
import android.os.Parcelable

/**
 * A batch as the lists of batches show it.
 */
class BatchBaseModel() : Parcelable {
    var batchId: Int = -1
    var batchCode: String? = null
    var name: String? = null

    private constructor(parcel: Parcel) : this() {
        batchId = parcel.readInt()
        batchCode = parcel.readString()
        name = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(batchId)
        parcel.writeString(batchCode)
        parcel.writeString(name)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<BatchBaseModel> {
        override fun createFromParcel(parcel: Parcel) = BatchBaseModel(parcel)
        override fun newArray(size: Int) = arrayOfNulls<BatchBaseModel>(size)
    }
}

/** A list of batches: {"data": [batch]}. */
class BatchBaseListModel {
    var data: ArrayList<BatchBaseModel>? = null
}
