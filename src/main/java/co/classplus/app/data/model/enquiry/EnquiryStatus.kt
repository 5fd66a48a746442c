/*
 * Wraps one status string as an immutable Parcelable; the parcel holds only that string, null
 * included, and the private constructor reads it back.
 */
package co.classplus.app.data.model.enquiry

import android.os.Parcel
import android.os.Parcelable

/**
 * An enquiry's status as sent to the server ("open", "follow_up", "converted", "closed").
 */
class EnquiryStatus(val value: String?) : Parcelable {

    private constructor(parcel: Parcel) : this(parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<EnquiryStatus> {
        override fun createFromParcel(parcel: Parcel) = EnquiryStatus(parcel)
        override fun newArray(size: Int) = arrayOfNulls<EnquiryStatus>(size)
    }
}
