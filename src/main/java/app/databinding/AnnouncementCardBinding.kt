/*
 * Holds the views of one announcement card, each looked up once when the binding is created and
 * kept as a field.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import co.rios.vmkev.R

/**
 * The views of layout announcement_card.
 */
class AnnouncementCardBinding private constructor(val root: View) {
    val thumbnail: ImageView = root.findViewById(R.id.thumbnail)
    val emblem1Text: TextView = root.findViewById(R.id.emblem1_text)
    val descriptionIcon: ImageView = root.findViewById(R.id.description_icon)
    val description: TextView = root.findViewById(R.id.description)
    val emblem2Icon: ImageView = root.findViewById(R.id.emblem2_icon)
    val emblem2Text: TextView = root.findViewById(R.id.emblem2_text)
    val emblem3Text: TextView = root.findViewById(R.id.emblem3_text)

    companion object {
        // Wraps a card view that is already inflated, without inflating anything.
        @JvmStatic
        fun bind(root: View) = AnnouncementCardBinding(root)

        // With attachToParent true, LayoutInflater.inflate returns the parent itself, so root is
        // then the parent. With false, root is the new card and parent only supplies the layout
        // params.
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            bind(inflater.inflate(R.layout.announcement_card, parent, attachToParent))
    }
}
