// Stand-in for the billing service, which can't be had here: every purchase answers unpaid.
package billing

object BillingClient {

    /** True when the product is paid for; with no billing service, never. */
    @Suppress("UNUSED_PARAMETER")
    fun purchase(productId: String): Boolean = false
}
