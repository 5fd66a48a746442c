/*
 * Holds the view-all link of one category card from item_category_card. The lookup runs once in
 * the constructor, and the link must be a TextView in that layout or construction fails.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import co.rios.vmkev.R

/**
 * The views of layout item_category_card.
 */
class ItemCategoryCardBinding private constructor(val root: View) {
    val tvViewAll: TextView = root.findViewById(R.id.tv_view_all)

    companion object {
        @JvmStatic
        fun bind(root: View) = ItemCategoryCardBinding(root)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            bind(inflater.inflate(R.layout.item_category_card, parent, attachToParent))
    }
}
