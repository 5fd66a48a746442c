package app.extensions

/** Checks of texts the server sends. */
object StringUtils {
    /** True when the text has something besides blanks. */
    @JvmStatic
    fun isValid(text: String?): Boolean = text.isNotNullOrBlank()
}
