/*
 * Holds an enquiry and the list answer that carries them; Enquiry parcels its five fields by hand,
 * and the list stays null when the answer lacks "data".
 */
package co.classplus.app.data.model.enquiry

import android.os.Parcel
import android.os.Parcelable

/**
 * An enquiry (a lead) of the organisation: who asked, their number and where it stands.
 */
class Enquiry() : Parcelable {
    var id: Int = -1
    var name: String? = null
    var mobile: String? = null
    var status: String? = null
    var createdAt: String? = null

    /**
     * Reads in the exact order writeToParcel writes, so a new field must take the same position on
     * both sides.
     */
    private constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        name = parcel.readString()
        mobile = parcel.readString()
        status = parcel.readString()
        createdAt = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(mobile)
        parcel.writeString(status)
        parcel.writeString(createdAt)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Enquiry> {
        override fun createFromParcel(parcel: Parcel) = Enquiry(parcel)
        override fun newArray(size: Int) = arrayOfNulls<Enquiry>(size)
    }
}

/** The enquiries: {"data": [enquiry]}. */
class EnquiryListModel {
    var data: ArrayList<Enquiry>? = null
}
