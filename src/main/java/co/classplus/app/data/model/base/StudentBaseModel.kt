/*
 * Models a student that parcels its four stored fields by hand and also serves as a Selectable
 * row; Gson fills it when a parent's login is read, and a copy rebuilt from a parcel or from JSON
 * always starts unticked.
 */
package co.classplus.app.data.model.base

import android.os.Parcel
import android.os.Parcelable

/**
 * A student as a parent's child (or a batch's member).
 */
class StudentBaseModel() : Parcelable, co.classplus.app.ui.base.Selectable {
    var studentId: Int = -1
    var name: String? = null
    var imageUrl: String? = null
    /**
     * Private, with a setter only, yet Gson still fills it by reflection.
     */
    private var isSignedUp: Int = 0

    fun setSignedUp(signedUp: Int) {
        isSignedUp = signedUp
    }

    /**
     * Reads in the exact order writeToParcel writes, so changing one side alone shifts every later
     * field.
     */
    private constructor(parcel: Parcel) : this() {
        studentId = parcel.readInt()
        name = parcel.readString()
        imageUrl = parcel.readString()
        isSignedUp = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(studentId)
        parcel.writeString(name)
        parcel.writeString(imageUrl)
        parcel.writeInt(isSignedUp)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<StudentBaseModel> {
        override fun createFromParcel(parcel: Parcel) = StudentBaseModel(parcel)
        override fun newArray(size: Int) = arrayOfNulls<StudentBaseModel>(size)
    }

    /** As a row of a multi-select list: the student's name, ticked or not (not sent or parcelled). */
    override val itemName: String?
        get() = name

    @Transient
    override var isSelected: Boolean = false

}
