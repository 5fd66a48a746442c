/*
 * Formats ranks as English ordinals.
 */
package app.utils

/** A rank as an ordinal: 4 gives "4th", 11 "11th", 22 "22nd". */
object RankFormatter {
    @JvmStatic
    fun formatRank(rank: Int): String {
        // Teens override the last digit: 112 % 100 is 12, so the result is "112th", not "112nd".
        val suffix = if (rank % 100 in 11..13) "th" else when (rank % 10) {
            1 -> "st"
            2 -> "nd"
            3 -> "rd"
            else -> "th"
        }
        return "$rank$suffix"
    }
}
