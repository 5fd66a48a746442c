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

    /** Amounts as the fee screens show them: the rupee sign, grouped digits and [decimals] decimals. */
    fun format(amount: String, decimals: Int): String =
        "\u20B9" + String.format(java.util.Locale.US, "%,.${decimals}f", amount.toDoubleOrNull() ?: 0.0)

    fun format(amount: String): String = format(amount, 2)

    fun formatAmount(amount: String): String = format(amount)

    /** How a batch is taught; the value is sent to the server. */
    enum class Mode(val value: Int) {
        OFFLINE(1)
    }

    // Sharing a link, and the signed-in tutor's id (-1 for other users).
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

    /** Up to two initials of a name: "Ravi Kumar" gives "RK". */
    fun getInitials(name: String): String =
        name.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.take(2).joinToString("") { it.first().uppercase() }

}
