/*
 * Null and empty texts both count as empty, but a text of spaces does not.
 */
package app.constants

/** Small checks on texts. */
object TextHelper {

    @JvmStatic
    fun isTextNotEmpty(text: String?): Boolean = !text.isNullOrEmpty()
}
