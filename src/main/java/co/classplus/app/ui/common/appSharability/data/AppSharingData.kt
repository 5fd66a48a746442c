/*
 * Lets the share text travel in an Intent or Bundle by writing both strings into a Parcel.
 */
package co.classplus.app.ui.common.appSharability.data

import android.os.Parcel
import android.os.Parcelable

/** What to share about something just created: a title and the message. */
class AppSharingData(val title: String?, val message: String?) : Parcelable {

    /**
     * Reads in the same order writeToParcel writes, title then message; changing one order without
     * the other swaps the fields.
     */
    private constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(message)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<AppSharingData> {
        override fun createFromParcel(parcel: Parcel) = AppSharingData(parcel)
        override fun newArray(size: Int) = arrayOfNulls<AppSharingData>(size)
    }
}
