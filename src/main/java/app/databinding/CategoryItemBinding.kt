/*
 * Looks up the three views of the category_item layout once, when the binding is built, so callers
 * read fields instead of searching the tree. Build it with bind on an existing view, or with
 * inflate to create the view first.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import co.rios.vmkev.R

/**
 * The views of layout category_item.
 */
class CategoryItemBinding private constructor(val root: View) {
    val categoryIcon: ImageView = root.findViewById(R.id.category_icon)
    val categoryName: TextView = root.findViewById(R.id.category_name)
    val selectedIndicator: View = root.findViewById(R.id.selected_indicator)

    companion object {
        @JvmStatic
        fun bind(root: View) = CategoryItemBinding(root)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            bind(inflater.inflate(R.layout.category_item, parent, attachToParent))
    }
}
