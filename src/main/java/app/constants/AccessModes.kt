package app.constants

import co.classplus.app.data.model.login_signup_otp.TutorLoginDetails
import co.classplus.app.ClassplusApplication
import android.content.Intent
import android.content.Context

/**
 * Shared modes of content access.
 */
class AccessModes {

    enum class VideoType(val type: String) {
        YOUTUBE_NEW("youtube_new"),
        YOUTUBE_HTML("youtube_html"),
        YOUTUBE_EXO("youtube_exo")
    }

    // Home cards: sharing a link, and the signed-in tutor's id (-1 for other users).
    fun share(context: Context, shareLink: String?) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, shareLink)
        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun tutorId(context: Context): Int {
        val app = context.applicationContext as? ClassplusApplication ?: return -1
        return (app.dataManager.getUserDetails() as? TutorLoginDetails)?.tutorId ?: -1
    }

    companion object {
        private val instance = AccessModes()

        @JvmStatic
        fun getInstance(): AccessModes = instance

        fun instance(): AccessModes = instance
    }
}
