package app.constants

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Formatting and matching of counts, amounts and texts shown in lists.
 */
object CountFormatter {

    /** True when the text contains the query, ignoring case; a null text never matches. */
    /** Epoch milliseconds in the given pattern. */
    @JvmStatic
    fun formatDate(millis: Long, pattern: String): String? = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))

    @JvmStatic
    fun matchesQuery(text: String?, query: String): Boolean = text?.contains(query, ignoreCase = true) == true

    /** An instalment's amount with its tax: added when the fee excludes it (Constants.TaxMode). */
    @JvmStatic
    fun getAmountWithTax(amount: Double, taxType: Int, taxValue: Double): Double =
        if (taxType == Constants.TaxMode.FEES_EXCLUDING_TAX.value) amount + amount * taxValue / 100 else amount

    @JvmStatic
    fun calculateTotal(amount: Double, taxType: Int, taxValue: Double): Double = getAmountWithTax(amount, taxType, taxValue)

    /** "3 selected" for the batch filter. */
    @JvmStatic
    fun formatCount(context: android.content.Context, count: Int): String = context.getString(co.rios.vmkev.R.string.count_selected, count)

    @JvmStatic
    fun format(context: android.content.Context, count: Int): String = formatCount(context, count)

    /** Ids as a comma-separated query value; null for none. */
    @JvmStatic
    fun formatIds(ids: Collection<Int>?): String? = ids?.takeIf { it.isNotEmpty() }?.sorted()?.joinToString(",")
}
