package app.constants

/**
 * Formatting and matching of counts, amounts and texts shown in lists.
 */
object CountFormatter {

    /** True when the text contains the query, ignoring case; a null text never matches. */
    @JvmStatic
    fun matchesQuery(text: String?, query: String): Boolean = text?.contains(query, ignoreCase = true) == true
}
