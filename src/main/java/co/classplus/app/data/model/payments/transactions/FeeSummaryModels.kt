/*
 * Holds the fee summary answers, each mapped from the JSON key "data"; amounts are doubles that
 * stay 0.0 when absent.
 */
package co.classplus.app.data.model.payments.transactions

import com.google.gson.annotations.SerializedName

/** Totals of the paid instalments: {"data": {totalAmount, cashAmount, cardAmount}}. */
class PaidSummaryModel {
    @SerializedName("data")
    var paidSummary: PaidSummary? = null

    class PaidSummary {
        var totalAmount: Double = 0.0
        var cashAmount: Double = 0.0
        var cardAmount: Double = 0.0
    }
}

/** The amount still to pay: {"data": {amount}}. */
open class UnpaidSummaryModel {
    /**
     * The subclass UpcomingSummaryModel inherits this mapping, so both answers read the same
     * shape.
     */
    @SerializedName("data")
    var unpaidSummary: UnpaidSummary? = null

    class UnpaidSummary {
        var amount: Double = 0.0
    }
}

/** The outstanding (due and upcoming) amount; the same answer as [UnpaidSummaryModel]. */
class UpcomingSummaryModel : UnpaidSummaryModel()
