/*
 * A bottom sheet built by newInstance from arguments plus callbacks held in a field. Update always
 * reports to the callbacks; Not now and cancelling both report onNotNowClick. A forced update
 * makes the sheet uncancellable, which also hides Not now. setDownloadCompleted relabels the
 * Update button once the view exists.
 */
package app.updatesheet

import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import app.extensions.isYes
import co.rios.vmkev.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Offers an update of the app (or a permission it needs): a picture, title, message and steps,
 * with Update and, unless the update is forced, Not now.
 */
class UpdateBottomSheet : BottomSheetDialogFragment() {

    /**
     * Set only by newInstance and not stored in the arguments; while null, taps and cancels report
     * nothing.
     */
    private var callbacks: UpdateCallbacks? = null
    /**
     * Kept for setDownloadCompleted; null until onCreateView runs, so an earlier call has no
     * effect.
     */
    private var updateButton: Button? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val view = inflater.inflate(R.layout.sheet_update, container, false)
        // The raw resource is decoded as a bitmap, and use closes the stream afterwards.
        resources.openRawResource(args.getInt(ARG_RAW)).use {
            view.findViewById<ImageView>(R.id.iv_animation).setImageBitmap(BitmapFactory.decodeStream(it))
        }
        view.findViewById<TextView>(R.id.tv_title).text = args.getString(ARG_TITLE)
        view.findViewById<TextView>(R.id.tv_message).text = args.getString(ARG_MESSAGE)
        view.findViewById<TextView>(R.id.tv_steps).apply {
            text = args.getString(ARG_STEPS)
            // A null or empty steps text removes the row instead of leaving a gap.
            visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        updateButton = view.findViewById<Button>(R.id.btn_update).apply {
            setOnClickListener { callbacks?.onUpdateClick() }
        }
        view.findViewById<Button>(R.id.btn_not_now).apply {
            // Shown only when the sheet is cancelable and removeActionBtn is false; either
            // condition hides it.
            visibility = if (isCancelable && !args.getBoolean(ARG_REMOVE_ACTION)) View.VISIBLE else View.GONE
            setOnClickListener {
                // dismiss does not trigger onCancel, so a Not now tap reports onNotNowClick
                // exactly once.
                dismiss()
                callbacks?.onNotNowClick()
            }
        }
        return view
    }

    /**
     * Back or a tap outside, possible only when cancelable, counts as Not now.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        callbacks?.onNotNowClick()
    }

    fun showSheet(tag: String, activity: FragmentActivity) {
        show(activity.supportFragmentManager, tag)
    }

    /** After a download: Install when it succeeded, else Update again. */
    fun setDownloadCompleted(completed: Boolean) {
        // false restores the Update label, so a failed download can be retried.
        updateButton?.setText(if (completed) R.string.install else R.string.update)
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE = "message"
        private const val ARG_STEPS = "steps"
        private const val ARG_RAW = "raw"
        private const val ARG_REMOVE_ACTION = "remove_action"

        /** forceUpdate is an Answer value: YES makes the sheet impossible to dismiss. */
        @JvmStatic
        fun newInstance(title: String, message: String, steps: String?, rawRes: Int, callbacks: UpdateCallbacks,
                        forceUpdate: Int, removeActionBtn: Boolean) = UpdateBottomSheet().apply {
            // The arguments carry only the display values; callbacks are set on the instance.
            arguments = bundleOf(ARG_TITLE to title, ARG_MESSAGE to message, ARG_STEPS to steps, ARG_RAW to rawRes,
                ARG_REMOVE_ACTION to removeActionBtn)
            this.callbacks = callbacks
            // Also feeds the Not now check in onCreateView, since a forced sheet is not
            // cancelable.
            isCancelable = !forceUpdate.isYes()
        }
    }
}
