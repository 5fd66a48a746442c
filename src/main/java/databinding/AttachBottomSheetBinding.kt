/*
 * Wraps the attach sheet's five option views, each looked up by id once, at construction.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import co.rios.vmkev.R

/** The views of the attach sheet (layout attach_bottom_sheet). */
class AttachBottomSheetBinding private constructor(val root: View) {
    val audioOption: View = root.findViewById(R.id.audio_option)
    val documentOption: View = root.findViewById(R.id.document_option)
    val photoOption: View = root.findViewById(R.id.photo_option)
    val cancelOption: View = root.findViewById(R.id.cancel_option)
    val closeOption: View = root.findViewById(R.id.close_option)

    companion object {
        // Inflates with no parent and without attaching, so the layout parameters on the XML root
        // are not applied, and the code that shows the sheet must supply its container.
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = AttachBottomSheetBinding(inflater.inflate(R.layout.attach_bottom_sheet, null, false))
    }
}
