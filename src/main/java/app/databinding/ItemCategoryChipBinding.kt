/*
 * Gives a category chip its name label, found once when the binding is built. bind reuses a chip
 * that is already inflated, while inflate first creates one from item_category_chip.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import co.rios.vmkev.R

/**
 * The views of layout item_category_chip.
 */
class ItemCategoryChipBinding private constructor(val root: View) {
    val tvName: TextView = root.findViewById(R.id.tv_name)

    companion object {
        @JvmStatic
        fun bind(root: View) = ItemCategoryChipBinding(root)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            bind(inflater.inflate(R.layout.item_category_chip, parent, attachToParent))
    }
}
