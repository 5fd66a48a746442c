/*
 * Binds one schedule entry from item_your_schedule: its click area, three emblem images, heading,
 * subheading, footer, a call to action, a fourth emblem as text, and a share button. The share
 * button is typed TextView, so any TextView subclass in the layout serves. All lookups happen
 * once, at construction.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import co.rios.vmkev.R

/**
 * The views of layout item_your_schedule.
 */
class ItemYourScheduleBinding private constructor(val root: View) {
    /**
     * This is declared as LinearLayout, so the layout's click_area must be one, or construction
     * throws a ClassCastException.
     */
    val clickArea: LinearLayout = root.findViewById(R.id.click_area)
    val imgEmblem1: ImageView = root.findViewById(R.id.img_emblem1)
    val imgEmblem2: ImageView = root.findViewById(R.id.img_emblem2)
    val imgEmblem3: ImageView = root.findViewById(R.id.img_emblem3)
    val tvHeading: TextView = root.findViewById(R.id.tv_heading)
    val tvSubheading: TextView = root.findViewById(R.id.tv_subheading)
    val tvFooter: TextView = root.findViewById(R.id.tv_footer)
    val tvCta: TextView = root.findViewById(R.id.tv_cta)
    val tvEmblem4: TextView = root.findViewById(R.id.tv_emblem4)
    val btnShare: TextView = root.findViewById(R.id.btn_share)

    companion object {
        @JvmStatic
        fun bind(root: View) = ItemYourScheduleBinding(root)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            bind(inflater.inflate(R.layout.item_your_schedule, parent, attachToParent))
    }
}
