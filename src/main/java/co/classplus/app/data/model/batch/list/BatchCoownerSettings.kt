/*
 * Holds a batch's co-owner permissions as nullable ints and parcels them with writeValue and
 * readValue, which keep null distinct from zero; PERMISSIONS names the same two settings by key.
 */
package co.classplus.app.data.model.batch.list

import android.os.Parcel
import android.os.Parcelable

/**
 * What a co-owner (faculty) of a batch may do: Constants.Answer values.
 */
class BatchCoownerSettings() : Parcelable {
    var studentManagementPermission: Int? = null
    var testPermission: Int? = null

    private constructor(parcel: Parcel) : this() {
        // Reads in write order, management permission first and then test permission.
        studentManagementPermission = parcel.readValue(Int::class.java.classLoader) as Int?
        testPermission = parcel.readValue(Int::class.java.classLoader) as Int?
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(studentManagementPermission)
        parcel.writeValue(testPermission)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<BatchCoownerSettings> {
        override fun createFromParcel(parcel: Parcel) = BatchCoownerSettings(parcel)
        override fun newArray(size: Int) = arrayOfNulls<BatchCoownerSettings>(size)
    }

    /** A co-owner permission of a batch; value is its key in the settings and in requests. */
    enum class PERMISSIONS(val value: String) {
        TEST_PERMISSION("testPermission"),
        STUDENT_MANAGEMENT_PERMISSION("studentManagementPermission"),
    }

}
