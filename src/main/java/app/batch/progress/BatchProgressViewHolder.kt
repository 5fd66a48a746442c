/*
 * Binds one batch to a row whose mode is fixed at construction; compact rows only hide views,
 * since every field is still filled. Toggling the switch writes the new state back into the model
 * before telling the listener, so a later rebind shows it.
 */
package app.batch.progress

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.studentprofile.batch.BatchProgressModel
import co.rios.vmkev.R

/**
 * One batch with the student's progress. A compact row shows the name and the percentage; a full
 * row adds the code, a progress bar, the content count and the notifications switch.
 */
class BatchProgressViewHolder(view: View, private val isCompactMode: Boolean) : RecyclerView.ViewHolder(view) {
    val nameView: TextView = view.findViewById(R.id.tv_batch_name)
    val codeView: TextView = view.findViewById(R.id.tv_batch_code)
    val progressText: TextView = view.findViewById(R.id.tv_progress)
    val progressBar: ProgressBar = view.findViewById(R.id.progress_bar)
    val contentCountView: TextView = view.findViewById(R.id.tv_content_count)
    val notificationsSwitch: SwitchCompat = view.findViewById(R.id.switch_notifications)

    fun bind(model: BatchProgressModel, listener: BatchProgressAdapter.Listener?) {
        // An empty title is used for a null name, both on screen and in listener calls.
        val title = model.name.orEmpty()
        nameView.text = title
        progressText.text = itemView.context.getString(R.string.batch_progress_percent, model.percentage)
        val fullVisibility = if (isCompactMode) View.GONE else View.VISIBLE
        listOf(codeView, progressBar, contentCountView, notificationsSwitch).forEach { it.visibility = fullVisibility }
        codeView.text = model.batchCode
        progressBar.progress = model.percentage
        contentCountView.text = itemView.context.getString(R.string.batch_content_count,
            model.completedContentCount, model.totalContentCount)
        // Cleared first so that setting isChecked for a recycled row does not fire the previous
        // row's listener with its old model.
        notificationsSwitch.setOnCheckedChangeListener(null)
        // Only 1 counts as on; any other value shows off.
        notificationsSwitch.isChecked = model.notificationsOn == 1
        notificationsSwitch.setOnCheckedChangeListener { _, isChecked ->
            model.notificationsOn = if (isChecked) 1 else 0
            listener?.onToggle(isChecked, title)
        }
        progressText.setOnClickListener {
            // A null batch code is passed on as an empty string.
            listener?.onProgress(model.percentage, title, model.totalContentCount, model.batchCode.orEmpty())
        }
    }
}
