/*
 * Holds a selectable id-name pair and parcels it as one Gson JSON string, which createFromParcel
 * reads back, so id, name and isSelected all survive the round trip.
 */
package co.classplus.app.data.model.base

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/** A named item a list can select (a study-material tag). */
class NameId() : Parcelable {
    var id: Int = 0
    var name: String? = null
    var isSelected: Boolean = false

    constructor(id: Int, name: String?) : this() {
        this.id = id
        this.name = name
    }

    /**
     * Sets the same flag as the property's own Kotlin setter setSelected, so Java callers get both
     * names.
     */
    fun setIsSelected(selected: Boolean) {
        isSelected = selected
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(Gson().toJson(this))

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<NameId> {
        override fun createFromParcel(parcel: Parcel): NameId = Gson().fromJson(parcel.readString(), NameId::class.java)

        override fun newArray(size: Int): Array<NameId?> = arrayOfNulls(size)
    }
}
