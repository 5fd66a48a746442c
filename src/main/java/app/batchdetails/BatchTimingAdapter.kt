/*
 * Shows a list of Timing entries in a RecyclerView, one row each with subject, faculty name,
 * faculty image and a time range. The viewType given to the constructor picks the layout for every
 * row: 0 gives the overview layout with day plus time, any other value gives a compact layout with
 * time only and right padding. Row clicks go to a listener supplied through setListener, but only
 * while enabled is true.
 */
package app.batchdetails

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.classplus.app.data.model.batch.overview.Timing
import co.rios.vmkev.R

import app.constants.CountFormatter
import app.constants.ImageLoader

import de.BatchTimingView

class BatchTimingAdapter(
        private val context: Context,
        private val timings: ArrayList<Timing>?,
        private val viewType: Int,
        val enabled: Boolean?,
) : RecyclerView.Adapter<BatchTimingAdapter.TimingViewHolder>() {
    /**
     * Stays null until setListener is called, so clicks before then are dropped.
     */
    private var listener: BatchTimingView? = null

    override fun getItemViewType(position: Int): Int {
        // Every position returns the constructor's value, so all rows share one layout and
        // onCreateViewHolder always receives this same number.
        return viewType
    }

    override fun getItemCount(): Int {
        // A null list is shown as an empty list.
        return if (timings == null) 0 else timings.size
    }

    fun dpToPx(dp: Int): Int {
        // Truncates toward zero; for example 16 dp at density 2.75 gives 44 px.
        return (dp * context.resources.displayMetrics.density).toInt()
    }

    override fun onBindViewHolder(holder: TimingViewHolder, position: Int) {
        val timing = timings?.get(position)
        if (timing != null) {
            holder.bind(timing)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimingViewHolder {
        val layout = if (viewType == 0) R.layout.item_overview_batch_timing else R.layout.item_batch_timing
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return TimingViewHolder(view)
    }

    fun setListener(listener: BatchTimingView) {
        this.listener = listener
    }

    inner class TimingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each lookup is nullable and every use below is null-safe, so a view missing from the
         * inflated layout is simply skipped.
         */
        private val heading: TextView? = itemView.findViewById(R.id.tvHeading)
        private val tutorName: TextView? = itemView.findViewById(R.id.tv_tutor_name)
        private val timings: TextView? = itemView.findViewById(R.id.tv_timings)
        private val tutorIcon: ImageView? = itemView.findViewById(R.id.iv_tutor_icon)
        private val moreIcon: ImageView? = itemView.findViewById(R.id.iv_more)

        private fun onItemClick(view: View) {
            // A null or false enabled ignores the click; adapterPosition is read at click time, so
            // it gives the row's current position.
            if (enabled == true) {
                listener?.onTimingClicked(adapterPosition)
            }
        }

        @SuppressLint("SetTextI18n")
        fun bind(timing: Timing) {
            heading?.text = timing.subjectName
            tutorName?.text = timing.facultyName
            if (itemViewType == 0)
                timings?.text = CountFormatter.formatDay(itemView.context, timing.day) + "," + CountFormatter.formatTime(timing.start) + " - " + CountFormatter.formatTime(timing.end)
            else {
                timings?.setPadding(0, 0, dpToPx(16), 0)
                timings?.text = "${CountFormatter.formatTime(timing.start)} - ${CountFormatter.formatTime(timing.end)}"
            }
            ImageLoader.load(tutorIcon, timing.facultyImageUrl, ImageLoader.placeholder(timing.facultyName, "#1e88f5"))
            // Hidden unless enabled is exactly true, the same condition under which clicks reach
            // the listener.
            moreIcon?.visibility = if (enabled != true) View.GONE else View.VISIBLE
            // Set again on each bind because holders are recycled, and it replaces the earlier
            // click listener.
            itemView.setOnClickListener { onItemClick(it) }
        }
    }
}
