package co.classplus.app.data.model.base

import android.os.Parcel
import android.os.Parcelable

/**
 * A batch as lists show it: its id, code and name.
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

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(batchId)
        dest.writeString(batchCode)
        dest.writeString(name)
    }

    override fun describeContents() = 0

    /** What a list of batches shows for it. */
    override fun toString() = name.orEmpty()

    override fun equals(other: Any?) = other is BatchBaseModel && other.batchId == batchId && other.batchCode == batchCode

    override fun hashCode() = batchId

    companion object CREATOR : Parcelable.Creator<BatchBaseModel> {
        override fun createFromParcel(parcel: Parcel) = BatchBaseModel(parcel)
        override fun newArray(size: Int) = arrayOfNulls<BatchBaseModel>(size)
    }
}
