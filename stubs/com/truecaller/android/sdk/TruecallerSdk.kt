// Stand-in for the Truecaller one-tap SDK, which can't be had here. The real SDK returns the
// phone's Truecaller profile; this one returns a profile for the number the user typed, which the
// server stand-in looks up like any other login; the server still decides.
package com.truecaller.android.sdk

object TruecallerSdk {

    fun getUserProfile(countryExt: String, mobile: String, callback: (TrueProfile) -> Unit) {
        callback(TrueProfile(phoneNumber = "+$countryExt$mobile", countryCode = countryExt))
    }
}
