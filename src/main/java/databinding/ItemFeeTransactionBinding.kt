/*
 * Gives one fee-transaction row direct access to its views. The two included sub-layouts are
 * wrapped in their own small bindings, and all lookups happen once, at construction.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import co.rios.vmkev.R

/**
 * The views of a fee row (layout item_fee_transaction). The paid rows fill tv_installment, tv_date,
 * tv_payment_mode and layout_bottom; the outstanding rows tv_instalment, tv_due_date, the EzEMI
 * badge and footer; the texts a row leaves empty take no room.
 */
class ItemFeeTransactionBinding private constructor(val root: View) {
    @JvmField val itemContainer: View = root.findViewById(R.id.item_container)
    @JvmField val tvName: TextView = root.findViewById(R.id.tv_name)
    @JvmField val tvAmount: TextView = root.findViewById(R.id.tv_amount)
    @JvmField val tvInstallment: TextView = root.findViewById(R.id.tv_installment)
    /**
     * tv_instalment and tv_installment are separate ids in the layout, and each maps to its own
     * field.
     */
    @JvmField val tvInstalment: TextView = root.findViewById(R.id.tv_instalment)
    @JvmField val tvDate: TextView = root.findViewById(R.id.tv_date)
    @JvmField val tvDueDate: TextView = root.findViewById(R.id.tv_due_date)
    @JvmField val tvPaymentMode: TextView = root.findViewById(R.id.tv_payment_mode)
    @JvmField val ezEmiBadge: View = root.findViewById(R.id.ez_emi_badge)
    @JvmField val divider: View = root.findViewById(R.id.divider)
    /**
     * Looks up layout_bottom first, then searches for bottom_space only inside it.
     */
    @JvmField val layoutBottom = LayoutBottom(root.findViewById(R.id.layout_bottom))
    @JvmField val footer = Footer(root.findViewById(R.id.footer))

    /**
     * A nested binding whose lookups are limited to root, so ids repeated in other parts of the
     * row cannot be picked up by mistake.
     */
    class LayoutBottom(val root: View) {
        @JvmField val bottomSpace: View = root.findViewById(R.id.bottom_space)
    }

    class Footer(val root: View) {
        @JvmField val footerView: View = root.findViewById(R.id.footer_view)
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ItemFeeTransactionBinding(inflater.inflate(R.layout.item_fee_transaction, parent, attach))
    }
}
