/*
 * Binds a list of onboarding tracks into recycler rows that show a heading, a description, an icon
 * and an optional label, each colored from strings on the model with fixed fallbacks. Each holder
 * registers its click listener once, when it is created. At click time the listener looks up the
 * track by the holder's current adapter position and opens that track's deeplink if present.
 */
package app.cards

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.compat.ContextCompatUtils
import app.constants.DeeplinkHandler
import app.constants.ErrorLogger
import app.constants.ImageLoader
import co.classplus.app.data.model.wellenia.onboarding.OnboardingModel
import co.rios.vmkev.R

class OnboardingTrackAdapter(
    private val context: Context,
    private val tracks: ArrayList<OnboardingModel.OnboardingTrack>?
) : RecyclerView.Adapter<OnboardingTrackAdapter.TrackViewHolder>() {

    private var tag: String? = null

    override fun getItemCount(): Int = tracks?.size ?: 0
    override fun onBindViewHolder(holder: TrackViewHolder, position: Int) {
        val track = tracks?.get(position)
        holder.heading.text = track?.heading
        // All styling runs inside one try, so a malformed color string (Color.parseColor throws
        // IllegalArgumentException) is logged and the row keeps whatever was set before the
        // failure.
        try {
            // A null color falls back to the same string that is passed as the helper's default.
            ImageLoader.setTextColor(holder.heading, track?.headingColor ?: "#DE000000", "#DE000000")
            holder.subHeading.text = track?.description
            ImageLoader.setTextColor(holder.subHeading, track?.descriptionColor ?: "#99000000", "#99000000")
            // The chevron drawable is passed alongside the track's icon value for the loader to
            // use.
            ImageLoader.loadImageWithDrawable(
                holder.icon,
                track?.icon,
                ContextCompatUtils.getDrawable(holder.itemView.context, R.drawable.ic_chevron_right_black)
            )

            // The label shows only for non-null, non-empty emblem text; otherwise it is set GONE,
            // which also hides a label left over on a recycled holder.
            if (track?.emblem?.text.isNullOrEmpty().not()) {
                holder.labelContainer.visibility = View.VISIBLE
                holder.headingLabel.text = track?.emblem?.text?:""
                ImageLoader.setTextColor(holder.headingLabel, track?.emblem?.color ?: "#DE000000", "#DE000000")
                // The container's background drawable is tinted in place with the emblem's
                // bgColor, or #FFFFFF when that is missing.
                ImageLoader.setDrawableColor(
                    holder.labelContainer.background,
                    Color.parseColor(
                        track?.emblem?.bgColor?:"#FFFFFF"
                    )
                )
            } else {
                holder.labelContainer.visibility = View.GONE
            }
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_progress_track, parent, false)
        return TrackViewHolder(view)
    }

    fun setTag(tag: String?) {
        this.tag = tag
    }

    /**
     * Inner so its click handler can reach the adapter's tracks and context.
     */
    inner class TrackViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val heading: TextView = itemView.findViewById(R.id.title_heading)
        val subHeading: TextView = itemView.findViewById(R.id.tv_title_subheading)
        val headingLabel: TextView = itemView.findViewById(R.id.title_label_heading)
        val labelContainer: LinearLayout = itemView.findViewById(R.id.ll_label_container_heading)
        val icon: ImageView = itemView.findViewById(R.id.iv_right)

        init {
            itemView.setOnClickListener { onItemClick(this@OnboardingTrackAdapter, this, it) }
        }

        private fun onItemClick(adapter: OnboardingTrackAdapter, holder: TrackViewHolder, it: View) {
            adapter.tracks?.get(holder.absoluteAdapterPosition)?.deeplink?.let{
                DeeplinkHandler.openDeeplink(adapter.context, it)
            }
        }
    }
}
