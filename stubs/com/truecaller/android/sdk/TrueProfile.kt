// Stand-in for the Truecaller SDK's profile, which can't be had here: the fields the server reads.
package com.truecaller.android.sdk

class TrueProfile(
    val phoneNumber: String,
    val countryCode: String,
    val firstName: String = "",
    val lastName: String = "",
)
