// Stand-in for the image-annotation library's picked-file model (the library is not served).
package com.xprep.library.doodling.models

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

class SelectedFile(private val filePath: String?, private val uri: Uri?) : Parcelable {
    fun getFilePath(): String? = filePath
    fun getUri(): Uri? = uri

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(filePath)
        parcel.writeParcelable(uri, flags)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<SelectedFile> {
        override fun createFromParcel(parcel: Parcel) =
            SelectedFile(parcel.readString(), parcel.readParcelable(Uri::class.java.classLoader))
        override fun newArray(size: Int) = arrayOfNulls<SelectedFile>(size)
    }
}
