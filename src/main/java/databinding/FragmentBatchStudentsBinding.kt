/*
 * Exposes only the progress indicator of a batch's student picker, through a nested binding over
 * layout_progress. The inflated root stays private and is read through getRoot().
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import co.rios.vmkev.R

/** The views of a batch's student picker (layout fragment_batch_students). */
class FragmentBatchStudentsBinding private constructor(private val rootView: View) {
    @JvmField val layoutProgress = LayoutProgress(rootView.findViewById(R.id.layout_progress))

    /**
     * This is a method rather than a root property, so callers write getRoot() instead of root.
     */
    fun getRoot(): View = rootView

    /** The progress indicator (layout layout_progress). */
    class LayoutProgress(val root: View) {
        /**
         * progress_bar is searched only inside layout_progress, not across the whole picker.
         */
        @JvmField val progressBar: ProgressBar = root.findViewById(R.id.progress_bar)
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            FragmentBatchStudentsBinding(inflater.inflate(R.layout.fragment_batch_students, parent, attach))
    }
}
