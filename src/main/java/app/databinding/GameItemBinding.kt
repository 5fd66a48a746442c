/*
 * Resolves the single icon of a game_item row when the binding is created. Use bind on a view that
 * already exists, or inflate to create the view and bind it.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import co.rios.vmkev.R

/**
 * The views of layout game_item.
 */
class GameItemBinding private constructor(val root: View) {
    val ivIcon: ImageView = root.findViewById(R.id.iv_icon)

    companion object {
        @JvmStatic
        fun bind(root: View) = GameItemBinding(root)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            bind(inflater.inflate(R.layout.game_item, parent, attachToParent))
    }
}
