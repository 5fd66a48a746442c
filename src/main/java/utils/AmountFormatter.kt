/*
 * A thin wrapper over the AccessModes singleton, which it looks up on every call; getFormatter
 * returns one shared instance.
 */
package utils

import app.constants.AccessModes

/** Amounts as the fee screens show them; the formatting is [AccessModes]'. */
class AmountFormatter {

    fun formatAmount(amount: String, decimals: Int): String = AccessModes.getInstance().format(amount, decimals)

    fun formatAmount(amount: String): String = AccessModes.getInstance().formatAmount(amount)

    companion object {
        private val formatter = AmountFormatter()

        @JvmStatic
        fun getFormatter(): AmountFormatter = formatter
    }
}
