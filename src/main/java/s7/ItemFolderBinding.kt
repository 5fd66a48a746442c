/*
 * Inflates item_folder and looks each child view up once by id when the binding is built. The
 * private constructor makes inflate the only way to get one, and the fields reach Java without
 * getters.
 */
package s7

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import co.rios.vmkev.R

/** The views of a study-material folder row (layout item_folder). */
class ItemFolderBinding private constructor(val root: View) {
    @JvmField val optionsView: View = root.findViewById(R.id.options_view)
    @JvmField val tvCount: TextView = root.findViewById(R.id.tv_count)
    @JvmField val tvAuthor: TextView = root.findViewById(R.id.tv_author)
    @JvmField val tvTitle: TextView = root.findViewById(R.id.tv_title)
    @JvmField val ivEdit: View = root.findViewById(R.id.iv_edit)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup, attach: Boolean) = ItemFolderBinding(inflater.inflate(R.layout.item_folder, parent, attach))
    }
}
