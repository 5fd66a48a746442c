/*
 * Binds one course row from item_course_card: the thumbnail, heading, an emblem with icon and
 * text, further emblem texts, the price, a nested list of tags and a divider. Every view is found
 * once, in the constructor, and must exist with the declared class or building the binding throws.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.rios.vmkev.R

/**
 * The views of layout item_course_card.
 */
class ItemCourseCardBinding private constructor(val root: View) {
    val ivThumbnail: ImageView = root.findViewById(R.id.iv_thumbnail)
    val tvHeading: TextView = root.findViewById(R.id.tv_heading)
    val llEmblem1: LinearLayout = root.findViewById(R.id.ll_emblem1)
    val ivEmblem1Icon: ImageView = root.findViewById(R.id.iv_emblem1_icon)
    val tvEmblem1: TextView = root.findViewById(R.id.tv_emblem1)
    val tvEmblem3: TextView = root.findViewById(R.id.tv_emblem3)
    val tvPrice: TextView = root.findViewById(R.id.tv_price)
    val tvEmblem5: TextView = root.findViewById(R.id.tv_emblem5)
    /**
     * This is a list nested in the row, and no adapter is set on it here.
     */
    val rvTags: RecyclerView = root.findViewById(R.id.rv_tags)
    val divider: View = root.findViewById(R.id.divider)

    companion object {
        @JvmStatic
        fun bind(root: View) = ItemCourseCardBinding(root)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            bind(inflater.inflate(R.layout.item_course_card, parent, attachToParent))
    }
}
