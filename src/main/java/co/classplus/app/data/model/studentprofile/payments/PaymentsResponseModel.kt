/*
 * Models the payments-tab answer. Under data, responseData holds the summary tiles, the three
 * instalment lists and the access and hasTransactions ints. The ints default to 0 and the lists to
 * null when the answer omits them.
 */
package co.classplus.app.data.model.studentprofile.payments

import co.classplus.app.data.model.payments.transactions.FeeTransaction

/**
 * A user's fees as the profile's payments tab shows them: summary tiles (paid, due, upcoming) and
 * the instalments of each, with what the viewer may do (faculty and fee access) and whether the
 * user has any fee record at all.
 */
class PaymentsResponseModel(val data: Data? = null) {

    /**
     * data and responseData may each be null, so readers walk two nullable levels before reaching
     * any value.
     */
    class Data(val responseData: ResponseData? = null) {

        class ResponseData(
            val summary: ArrayList<Summary>? = null,
            val instalmentData: InstalmentData? = null,
            val hasTransactions: Int = 0,
            val facultyAccess: Int = 0,
            val feeAccess: Int = 0,
        )
    }

    /**
     * Declared at the outer level but reached only through ResponseData.instalmentData. Each list
     * is null, not empty, when omitted.
     */
    class InstalmentData(
        val dueInstalments: ArrayList<FeeTransaction>? = null,
        val upcomingInstalments: ArrayList<FeeTransaction>? = null,
        val paidInstalments: ArrayList<FeeTransaction>? = null,
    )

    /** One tile: summaryType 1 paid, 2 due, 3 upcoming; amount with tax; instalments as the server words them. */
    class Summary(val summaryType: Int = 0, val title: String? = null, val amount: Double = 0.0, val instalments: String? = null)
}
