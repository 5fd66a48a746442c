// Stand-in for the OTPless WhatsApp sign-in SDK, which can't be had here. The real SDK has the
// user confirm their number in WhatsApp and hands back an id that the server checks with OTPless.
// This one takes the number the user typed as confirmed and hands back an id naming it
// ("wa:<countryExt>:<mobile>"), which the server stand-in resolves; the server still decides.
package com.otpless

class OtplessResponse(val waId: String)

object OtplessManager {

    fun start(countryExt: String, mobile: String, callback: (OtplessResponse) -> Unit) {
        callback(OtplessResponse("wa:$countryExt:$mobile"))
    }
}
