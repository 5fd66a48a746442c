/*
 * Describes a batch test and parcels it as one Gson JSON string, so every non-transient field
 * crosses the parcel, the nested deeplink included. The listed numbers are codes read elsewhere,
 * except testDateType, which indexes TestDateType.
 */
package co.classplus.app.data.model.base

import android.os.Parcel
import android.os.Parcelable
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import com.google.gson.Gson

/**
 * A test given to a batch. testType is a Constants.TestMode value, onlineTestType a
 * Constants.TestSource value, testDateType a TestDateType ordinal; times are UTC
 * (yyyy-MM-dd'T'HH:mm:ss.SSS'Z'); numberOfAttempts is the attempts left (-1: unlimited).
 */
class TestBaseModel() : Parcelable {
    var batchTestId: Int = -1
    var batchId: Int = -1
    var batchName: String? = null
    var testName: String? = null
    var tutorName: String? = null
    var testType: Int = 0
    var onlineTestType: Int = 0
    var startTime: String? = null
    var endTime: String? = null
    var numberOfAttempts: Long = -1
    /**
     * Indexes TestDateType by ordinal: 0 gives UpComing and 2 gives Completed, so reordering the
     * enum changes the meaning of every stored value.
     */
    var testDateType: Int = 0
    var isAttempted: Int = 0
    /**
     * The deeplink's transient variables field is left out of the JSON, so a parcelled test comes
     * back with it null.
     */
    var attemptDeeplink: DeeplinkModel? = null
    var peerEnabledForOrg: Boolean? = null
    var resultCheck: Int = 0
    var resultTime: String? = null
    var resultSMS: Int = 0

    /** In the order of the server's numbers. */
    enum class TestDateType { UpComing, OnGoing, Completed }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(Gson().toJson(this))
    }

    override fun describeContents() = 0

    /** The most marks a student can score (set when the test is created). */
    var maxMarks: Double? = null

    companion object CREATOR : Parcelable.Creator<TestBaseModel> {
        override fun createFromParcel(parcel: Parcel): TestBaseModel = Gson().fromJson(parcel.readString(), TestBaseModel::class.java)
        override fun newArray(size: Int) = arrayOfNulls<TestBaseModel>(size)
    }
}
