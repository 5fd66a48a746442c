package app.constants

/**
 * Shared modes of content access.
 */
class AccessModes {

    enum class VideoType(val type: String) {
        YOUTUBE_NEW("youtube_new"),
        YOUTUBE_HTML("youtube_html"),
        YOUTUBE_EXO("youtube_exo")
    }

    // Live classes (issue 19)

    /** Up to two initials of a name: "Ravi Kumar" gives "RK". */
    fun getInitials(name: String): String =
        name.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.take(2).joinToString("") { it.first().uppercase() }

    companion object {
        private val instance = AccessModes()

        @JvmStatic
        fun getInstance() = instance
    }
}
