/*
 * Binds the single text of a status heading in the test list. inflate builds it from layout
 * item_test_status.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import co.rios.vmkev.R

/** The views of a status heading in the test list (layout item_test_status). */
class ItemTestStatusBinding private constructor(val root: View) {
    val statusText: TextView = root.findViewById(R.id.status_text)

    companion object {
        // When attachToParent is true, root becomes parent, because that is what LayoutInflater
        // returns.
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ItemTestStatusBinding(inflater.inflate(R.layout.item_test_status, parent, attachToParent))
    }
}
