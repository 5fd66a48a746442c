/*
 * Parcels a profile sub-tab by turning the whole object, filters included, into one Gson JSON
 * string and parsing it back, so SubTabFilter needs no Parcelable code of its own.
 */
package co.classplus.app.data.model.studentprofile

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/** One list of a profile tab (e.g. a performance tab's batch tests, id 1, or course tests, id 2) with the filters it offers. */
class SubTabs(val id: Int? = null, val name: String? = null, val filters: ArrayList<SubTabFilter>? = null) : Parcelable {

    /**
     * Every field Gson serializes travels in that one string.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(Gson().toJson(this))

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SubTabs> {
        /**
         * Reads back the single string written above.
         */
        override fun createFromParcel(parcel: Parcel): SubTabs = Gson().fromJson(parcel.readString(), SubTabs::class.java)
        override fun newArray(size: Int): Array<SubTabs?> = arrayOfNulls(size)
    }
}

/** A filter a tab's list offers; its key names it (dateRange…, testType…, batchIdColl…, courses…). */
class SubTabFilter(@get:JvmName("key") val key: String? = null) {
    /**
     * The JvmName moves the property getter to key(), so this getter can keep the Java-style name.
     */
    fun getKey(): String? = key
}
