/*
 * Carries a profile's user id and name between screens as a Parcelable, written and read field by
 * field in the same order.
 */
package co.classplus.app.data.model.studentprofile

import android.os.Parcel
import android.os.Parcelable

/** The user whose profile a tab shows. */
class MetaData(@get:JvmName("userId") val userId: Int?, @get:JvmName("name") val name: String?) : Parcelable {

    /**
     * The JvmName on the property getter moves it to userId(), which leaves this name free on the
     * JVM.
     */
    fun getUserId(): Int? = userId

    fun getName(): String? = name

    /**
     * readValue gives back the boxed Int or null exactly as writeValue stored it, so a null id
     * survives the trip.
     */
    constructor(parcel: Parcel) : this(parcel.readValue(Int::class.java.classLoader) as Int?, parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(userId)
        parcel.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<MetaData> {
        override fun createFromParcel(parcel: Parcel) = MetaData(parcel)
        override fun newArray(size: Int): Array<MetaData?> = arrayOfNulls(size)
    }
}
