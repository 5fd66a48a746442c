/*
 * Maps the JSON key "data" onto transactionList, which stays an empty list when the key is absent.
 */
package co.classplus.app.data.model.payments.transactions

import com.google.gson.annotations.SerializedName

/** A page of fee transactions: {"data": [transaction…]}; fewer than the limit means the last page. */
class FeeTransactionModel {
    @SerializedName("data")
    var transactionList: ArrayList<FeeTransaction> = ArrayList()
}
