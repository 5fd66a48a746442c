/*
 * Flattens summaries, header string ids and fee transactions into one list of Any, and tells rows
 * apart by runtime type: an Int is a header, and everything else uses the payment item layout.
 * setData rebuilds that list in a fixed order and refreshes the whole adapter. Binding copies each
 * row's fields into the shared title, amount and date views and sends its tap to the matching
 * listener, if one is set.
 */
package app.dalmero

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.constants.AccessModes
import app.constants.Constants
import app.constants.CountFormatter
import app.constants.DateUtils2
import co.classplus.app.data.model.payments.transactions.FeeTransaction
import co.classplus.app.data.model.studentprofile.payments.PaymentsResponseModel
import co.rios.vmkev.R

/**
 * The payments tab's list: the summary tiles, then the due, upcoming and paid instalments under
 * their headers (a section without instalments is left out). Tiles and instalments report taps.
 */
class PaymentsAdapter : RecyclerView.Adapter<PaymentsAdapter.Holder>() {

    /**
     * Receives the tapped instalment exactly as it was bound.
     */
    interface TransactionClickListener {
        fun onClick(feeTransaction: FeeTransaction)
    }

    /**
     * Receives the summary's type with its title and instalments text, each empty when null.
     */
    interface SummaryClickListener {
        fun onClick(summaryType: Int, title: String, instalments: String)
    }

    /**
     * Mixed rows in display order: Summary tiles, Int header string resources and FeeTransaction
     * instalments.
     */
    private val rows = ArrayList<Any>()
    private var transactionListener: TransactionClickListener? = null
    private var summaryListener: SummaryClickListener? = null

    fun setOnTransactionClickListener(listener: TransactionClickListener) {
        transactionListener = listener
    }

    fun setOnSummaryClickListener(listener: SummaryClickListener) {
        summaryListener = listener
    }

    fun setData(summary: ArrayList<PaymentsResponseModel.Summary>?, due: ArrayList<FeeTransaction>,
                upcoming: ArrayList<FeeTransaction>, paid: ArrayList<FeeTransaction>) {
        rows.clear()
        // A null summary list adds no tiles, but the sections still follow.
        rows.addAll(summary.orEmpty())
        // Sections keep this order: with two due, no upcoming and one paid instalment, the rows
        // are the summaries, then the due header, two due rows, the paid header and one paid row.
        listOf(R.string.due to due, R.string.upcoming to upcoming, R.string.paid to paid).forEach { (header, list) ->
            if (list.isNotEmpty()) {
                rows.add(header)
                rows.addAll(list)
            }
        }
        // The whole list is rebuilt, so every row binds again.
        notifyDataSetChanged()
    }

    override fun getItemCount() = rows.size

    /**
     * Works because header resource ids are the only Int rows in the list.
     */
    override fun getItemViewType(position: Int) = if (rows[position] is Int) HEADER else ROW

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // Headers are plain TextViews built in code with fixed pixel padding; every other row
        // inflates item_profile_payment.
        val view = if (viewType == HEADER) TextView(parent.context).apply { setPadding(24, 24, 24, 8) }
        else LayoutInflater.from(parent.context).inflate(R.layout.item_profile_payment, parent, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val row = rows[position]
        val view = holder.itemView
        when (row) {
            is Int -> (view as TextView).setText(row)
            is PaymentsResponseModel.Summary -> {
                holder.title.text = row.title
                // The amount is passed to AccessModes as a string to be formatted.
                holder.amount.text = AccessModes.getInstance().format(row.amount.toString())
                holder.date.text = row.instalments
                // A null title or instalments text is sent to the listener as an empty string.
                view.setOnClickListener { summaryListener?.onClick(row.summaryType, row.title.orEmpty(), row.instalments.orEmpty()) }
            }
            is FeeTransaction -> {
                holder.title.text = view.context.getString(R.string.installment_name_number, row.transactionName, row.instalmentNumber)
                // Shows the discounted amount with tax applied according to the row's tax type and
                // value.
                holder.amount.text = AccessModes.getInstance()
                    .format(CountFormatter.getAmountWithTax(row.discountedAmount, row.taxType, row.taxValue).toString())
                // Paid instalments show their receipt date and all others their due date; both are
                // parsed with the ISO timestamp pattern and shown in DateUtils2.DATE_FORMAT.
                holder.date.text = DateUtils2.formatDate(if (row.isPaid == Constants.Answer.YES.value) row.receiptDate else row.dueDate,
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateUtils2.DATE_FORMAT)
                view.setOnClickListener { transactionListener?.onClick(row) }
            }
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * These views are looked up with findViewById on every access rather than cached, and only
         * non-header rows contain these ids.
         */
        val title: TextView get() = itemView.findViewById(R.id.tv_title)
        val amount: TextView get() = itemView.findViewById(R.id.tv_amount)
        val date: TextView get() = itemView.findViewById(R.id.tv_date)
    }

    /**
     * The view type codes that getItemViewType returns and onCreateViewHolder checks.
     */
    private companion object {
        const val HEADER = 0
        const val ROW = 1
    }
}
