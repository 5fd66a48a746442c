/*
 * Wraps the tutor dashboard under the JSON key "data", which Gson reads into CalsaLor.
 */
package co.classplus.app.data.model.calsalor

import com.google.gson.annotations.SerializedName

/** The tutor-dashboard answer: {"data": CalsaLor}. */
class CalsaLorModel {
    @SerializedName("data")
    var calsaLor: CalsaLor? = null

    /**
     * A tutor's dashboard: counts over the tutor's batches, coins (whole numbers as text), SMS
     * used of the total, and live-class credits when live classes are on (isLiveClassEnabled 1).
     */
    class CalsaLor {
        var batches: Int = 0
        var students: Int = 0
        var signedUpStudents: Int = 0
        var attendances: Int = 0
        var classes: Int = 0
        var tests: Int = 0
        var sms: Int = 0
        /**
         * Pins the JSON key, so renaming the property leaves what Gson reads unchanged.
         */
        @SerializedName("totalSMS")
        var totalSMS: Int = 0
        var totalCoins: String = "0"
        var lastMonthCoins: String = "0"
        var projectedCoins: Double = 0.0
        /** 1 when the projected coins are up on last month. */
        var projectedTrend: Int = 0
        /**
         * A Kotlin "is" property would get the Java getter isLiveClassEnabled(); this renames it
         * to getIsLiveClassEnabled(), while the setter stays setLiveClassEnabled.
         */
        @get:JvmName("getIsLiveClassEnabled")
        var isLiveClassEnabled: Int = 0
        var liveVideoCreditLeft: String? = null
    }
}
