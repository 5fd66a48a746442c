/*
 * Holds the views of one course card in the course_image_card layout: its image, heading, emblem
 * rows, price, tag list and call to action. The fields are resolved once in the constructor, so no
 * lookup repeats on each bind. Each view must exist in the layout with the declared class, or
 * construction fails.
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
 * The views of layout course_image_card.
 */
class CourseImageCardBinding private constructor(val root: View) {
    val ivImage: ImageView = root.findViewById(R.id.iv_image)
    val tvHeading: TextView = root.findViewById(R.id.tv_heading)
    val emblemContainer: LinearLayout = root.findViewById(R.id.emblem_container)
    val ivEmblemIcon: ImageView = root.findViewById(R.id.iv_emblem_icon)
    val tvEmblem: TextView = root.findViewById(R.id.tv_emblem)
    val tvEmblemValue: TextView = root.findViewById(R.id.tv_emblem_value)
    val tvEmblem2: TextView = root.findViewById(R.id.tv_emblem2)
    val tvPrice: TextView = root.findViewById(R.id.tv_price)
    val tvEmblem4: TextView = root.findViewById(R.id.tv_emblem4)
    val emblem1Container: LinearLayout = root.findViewById(R.id.emblem1_container)
    val ivEmblem1Icon: ImageView = root.findViewById(R.id.iv_emblem1_icon)
    val tvEmblem1: TextView = root.findViewById(R.id.tv_emblem1)
    /**
     * This is a nested list inside the card, and this binding sets no adapter or layout manager on
     * it.
     */
    val rvTags: RecyclerView = root.findViewById(R.id.rv_tags)
    val tvCta: TextView = root.findViewById(R.id.tv_cta)

    companion object {
        @JvmStatic
        fun bind(root: View) = CourseImageCardBinding(root)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            bind(inflater.inflate(R.layout.course_image_card, parent, attachToParent))
    }
}
