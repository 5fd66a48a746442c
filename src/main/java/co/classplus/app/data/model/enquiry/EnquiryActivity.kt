/*
 * Holds an enquiry's follow-up activity and the list answer of them; the activity parcels its five
 * fields by hand in a fixed order.
 */
package co.classplus.app.data.model.enquiry

import android.os.Parcel
import android.os.Parcelable

/**
 * A follow-up activity of an enquiry (a call, a meeting, a demo). A new one carries its [type] and
 * [endTime] in the app's date format; a listed one has its [id], its [time] as the server keeps it
 * ("yyyy-MM-dd HH:mm:ss") and its [status].
 */
class EnquiryActivity() : Parcelable {
    var id: Int = -1
    var type: String? = null
    var endTime: String? = null
    var time: String? = null
    var status: String? = null

    /**
     * Builds a new activity from its type and end time alone, so id stays -1 and time and status
     * stay null.
     */
    constructor(type: String?, endTime: String?) : this() {
        this.type = type
        this.endTime = endTime
    }

    /**
     * Reads id, type, end time, time and status, the order writeToParcel writes; a mismatch shifts
     * every later field.
     */
    private constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        type = parcel.readString()
        endTime = parcel.readString()
        time = parcel.readString()
        status = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(type)
        parcel.writeString(endTime)
        parcel.writeString(time)
        parcel.writeString(status)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<EnquiryActivity> {
        override fun createFromParcel(parcel: Parcel) = EnquiryActivity(parcel)
        override fun newArray(size: Int) = arrayOfNulls<EnquiryActivity>(size)
    }
}

/** An enquiry's activities: {"data": [activity]}. */
class EnquiryActivitiesModel {
    /**
     * Null, not empty, when the answer lacks "data".
     */
    var data: ArrayList<EnquiryActivity>? = null
}
