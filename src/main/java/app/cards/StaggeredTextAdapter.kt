/*
 * Shows a list of short text items, each drawn in its own color with black as the default. A tap
 * on an item records an analytics event with its heading and deeplink, then opens the deeplink if
 * the item has one.
 */
package app.cards

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.constants.DeeplinkHandler
import app.constants.ErrorLogger
import app.constants.ImageLoader
import co.classplus.app.data.model.wellenia.StaggeredText.StaggeredTextItemModel
import co.rios.vmkev.R

class StaggeredTextAdapter(
    val context: Context,
    val items: ArrayList<StaggeredTextItemModel>?,
    val sourceName: String?,
    val cacheKey: String?,
    private val sourceIndex: Int
) : RecyclerView.Adapter<StaggeredTextAdapter.StaggeredTextViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    var trackingSource: String? = null

    override fun getItemCount() = items?.size ?: 0

    override fun onBindViewHolder(holder: StaggeredTextViewHolder, position: Int) {
        // A null entry leaves the holder's text unchanged.
        items?.get(position)?.let {
            holder.headingView.text = it.heading
            ImageLoader.setTextColor(holder.headingView, it.color, "#000000")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StaggeredTextViewHolder {
        return StaggeredTextViewHolder(inflater.inflate(R.layout.staggered_item, parent, false))
    }

    inner class StaggeredTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val headingView: TextView = itemView.findViewById(R.id.heading)

        init {
            // The position is looked up again at tap time, so the item that is currently there is
            // the one reported and opened.
            itemView.setOnClickListener {
                // The try only wraps the analytics call, so a logging failure does not stop the
                // deeplink from opening.
                try {
                    val item = items?.get(absoluteAdapterPosition)
                    AnalyticsTracker.trackCardClick(context, absoluteAdapterPosition,
                        sourceIndex, "staggered_text_card", trackingSource = null,
                        deeplink = item?.deeplink, sourceName = sourceName, cardTitle = item?.heading, cacheKey = cacheKey, eventValues = HashMap())
                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                }

                // Items without a deeplink record the event and open nothing.
                items?.get(absoluteAdapterPosition)?.deeplink?.run {
                    DeeplinkHandler.openDeeplink(this@StaggeredTextAdapter.context, this)
                }
            }
        }
    }
}
