/*
 * Holds a homework with its students and attachments and parcels it as one Gson JSON string, so
 * the nested lists cross the parcel, while transient fields such as each attachment's pathUri come
 * back null.
 */
package co.classplus.app.data.model.homework

import android.os.Parcel
import android.os.Parcelable
import co.classplus.app.data.model.notices.history.Attachment
import com.google.gson.Gson

/** A homework of a batch: topic, dates (epoch ms, -1 unset), switches (1/0, -1 unset), students and attachments. */
class AssignmentDetail() : Parcelable {
    var id: Int = 0
    var topic: String? = null
    var notes: String? = null
    var submissionDate: Long = -1
    var startDate: Long = -1
    var totalStudentsInBatch: Int = 0
    /**
     * Nullable, so a missing key stays null rather than 0.
     */
    var allSelected: Int? = null
    var selectedStudents: ArrayList<Int>? = null
    var unselectedStudents: ArrayList<Int>? = null
    var attachments: List<Attachment>? = null
    var notifyAfterDeadline: Int = -1
    var lateSubmission: Int = -1
    var sendSms: Int = -1
    /** The batch's students with their submission status (0 pending, 1 submitted, 2 checked, 3 approved, 4 redo). */
    var students: List<AssignmentStudentDetailModel.StudentDetail>? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(Gson().toJson(this))
    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<AssignmentDetail> {
        override fun createFromParcel(parcel: Parcel): AssignmentDetail = Gson().fromJson(parcel.readString(), AssignmentDetail::class.java)
        override fun newArray(size: Int) = arrayOfNulls<AssignmentDetail>(size)
    }
}
