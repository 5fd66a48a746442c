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

    /** Amounts as the fee screens show them: the rupee sign, grouped digits and [decimals] decimals. */
    fun format(amount: String, decimals: Int): String =
        "\u20B9" + String.format(java.util.Locale.US, "%,.${decimals}f", amount.toDoubleOrNull() ?: 0.0)

    fun format(amount: String): String = format(amount, 2)

    fun formatAmount(amount: String): String = format(amount)

    companion object {
        private val instance = AccessModes()

        @JvmStatic
        fun getInstance(): AccessModes = instance
    }

    /** How a batch is taught; the value is sent to the server. */
    enum class Mode(val value: Int) {
        OFFLINE(1)
    }
}
