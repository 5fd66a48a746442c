/*
 * Shows stats tiles in a RecyclerView, each built from an optional heading, two subheadings, a
 * footer icon, a circular icon and a background that is either an image or a colour. Binding sets
 * each view's visibility from whether its field is empty, so a recycled holder never keeps showing
 * a view from an earlier row. The click listener is set once per holder and looks the item up at
 * tap time. A tap logs a tiles event, logs an extra growth event for one screen and deeplink
 * combination, then opens the item's deeplink.
 */
package app.cards

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.constants.AccessModes
import app.constants.DeeplinkHandler
import app.constants.ErrorLogger
import app.constants.ImageLoader
import app.extensions.isNotEmpty
import app.extensions.isTrue
import app.extensions.toVisibleOrGone
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import co.classplus.app.data.model.wellenia.statsTilesCards.StatsTilesItem
import co.rios.vmkev.R

class StatsTilesAdapter(
    private val mContext: Context, private val items: ArrayList<StatsTilesItem>?,
    private val screenName: String?, private val sourceId: Int,
    private val referrer: String?
) : RecyclerView.Adapter<StatsTilesAdapter.StatsTilesViewHolder>() {

    var sourceScreen: String? = null

    private val inflater: LayoutInflater = LayoutInflater.from(mContext)

    override fun getItemCount(): Int {
        // A null list counts as zero tiles.
        return items?.size ?: return 0
    }

    override fun onBindViewHolder(holder: StatsTilesViewHolder, position: Int) {
        // The item is nullable here only because the list is; with a null list getItemCount
        // returns 0, so binding does not run.
        val item = items?.get(position)

        // Visibility is set on every bind, before the text. When the heading is empty the view is
        // hidden and its old text is left in place, unseen. Text colours fall back to the white
        // colour resource.
        holder.titleText.visibility = item?.heading.isNotEmpty().isTrue().toVisibleOrGone()
        if (item?.heading.isNotEmpty()) {
            holder.titleText.text = item?.heading
            ImageLoader.setTextColorOrDefault(holder.titleText, item?.headingColor, ImageLoader.getColorRes(mContext, R.color.white))
        }

        holder.subHeadingText.visibility = item?.subHeading.isNotEmpty().isTrue().toVisibleOrGone()
        if (item?.subHeading.isNotEmpty()) {
            holder.subHeadingText.text = item?.subHeading
            ImageLoader.setTextColorOrDefault(holder.subHeadingText, item?.subHeadingColor, ImageLoader.getColorRes(mContext, R.color.white))
        }

        holder.subHeading1Text.visibility = item?.subHeading1.isNotEmpty().isTrue().toVisibleOrGone()
        if (item?.subHeading1.isNotEmpty()) {
            holder.subHeading1Text.text = item?.subHeading1
            ImageLoader.setTextColorOrDefault(holder.subHeading1Text, item?.subHeading1Color, ImageLoader.getColorRes(mContext, R.color.white))
        }

        holder.moveForwardIcon.visibility = item?.footerIcon.isNotEmpty().isTrue().toVisibleOrGone()
        if (item?.footerIcon.isNotEmpty()) {
            ImageLoader.loadImageWithPlaceholder(holder.moveForwardIcon, item?.footerIcon, null)
        }

        holder.circleIcon.visibility = item?.iconUrl.isNotEmpty().isTrue().toVisibleOrGone()
        if (item?.iconUrl.isNotEmpty()) {
            ImageLoader.loadImageWithPlaceholder(holder.circleIcon, item?.iconUrl, null)
        }

        // The background is chosen in order. A non-empty imageUrl wins; otherwise a non-empty
        // bgColor colours the view, falling back to #FF7B7B; with neither, the image view is
        // hidden.
        if (item?.imageUrl.isNotEmpty()) {
            holder.bgImage.visibility = View.VISIBLE
            ImageLoader.loadImageWithPlaceholder(holder.bgImage, item?.imageUrl, null)
        } else if (item?.bgColor.isNotEmpty()) {
            holder.bgImage.visibility = View.VISIBLE
            ImageLoader.loadImageWithPlaceholder(holder.bgImage, null, null)
            ImageLoader.setBackgroundColorOrDefault(holder.bgImage, item?.bgColor, "#FF7B7B")
        } else
            holder.bgImage.visibility = View.GONE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StatsTilesViewHolder {
        val view = inflater.inflate(R.layout.item_stats_tiles_new, parent, false)
        return StatsTilesViewHolder(view)
    }

    /**
     * Declared inner so the init block can pass the outer adapter to the click handler.
     */
    inner class StatsTilesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val cardView: CardView = itemView.findViewById(R.id.card_tiles_layout)
        val container: ConstraintLayout = itemView.findViewById(R.id.ll_container)
        val mainContent: LinearLayout = itemView.findViewById(R.id.ll_main_content)
        val bgImage: ImageView = itemView.findViewById(R.id.iv_bg_image)
        val circleIcon: ImageView = itemView.findViewById(R.id.iv_circle_icon)
        val titleText: TextView = itemView.findViewById(R.id.tv_title_course)
        val subHeadingText: TextView = itemView.findViewById(R.id.tv_sub_heading)
        val subHeading1Text: TextView = itemView.findViewById(R.id.tv_sub_heading_1)
        val moveForwardIcon: ImageView = itemView.findViewById(R.id.iv_move_forward)
        val bottomIcon: ImageView = itemView.findViewById(R.id.iv_bottom_icon)

        init {
            // Set once here rather than in onBindViewHolder, so the handler reads the position at
            // tap time instead of capturing an item.
            itemView.setOnClickListener {
                onItemClicked(this@StatsTilesAdapter, this, it)
            }
        }

    }

    companion object {

        private fun onItemClicked(adapter: StatsTilesAdapter, holder: StatsTilesViewHolder, view: View) {

            // getOrNull turns an out-of-range position, such as NO_POSITION (-1) for a holder no
            // longer bound, into a null deeplink, which skips navigation below.
            val deeplink: DeeplinkModel? = adapter.items?.getOrNull(holder.bindingAdapterPosition)?.deeplink

            // Tracking is wrapped so that any exception here is logged and does not stop the
            // growth event or navigation below. This includes an exception from the get() lookup
            // with an out-of-range position.
            try {
                val postExtraAnalyticsParams: HashMap<String, Any?> = HashMap()
                val item: StatsTilesItem? = adapter.items?.get(holder.bindingAdapterPosition)
                if (item != null) {
                    item.heading?.let {
                        postExtraAnalyticsParams["heading"] = it
                    }
                }
                if (item != null) {
                    item.subHeading?.let {
                        postExtraAnalyticsParams["sub_heading"] = it
                    }
                }
                // The event position is absoluteAdapterPosition, while the item came from
                // bindingAdapterPosition; the two match when this adapter is used on its own.
                AnalyticsTracker.trackEvent(
                    view.context,
                    holder.absoluteAdapterPosition, adapter.sourceId,
                    "stats_tiles_card", null, item?.deeplink,
                    adapter.screenName, null, adapter.referrer, postExtraAnalyticsParams
                )
            } catch (e: Exception) {
                ErrorLogger.logError(e)
            }

            // Applies only on SCREEN_GROW for deeplinks to SCREEN_MARKETING_COLLATERAL. A paramOne
            // of "1" logs the videos action, and any other value, null included, logs the posters
            // action.
            if (adapter.screenName == "SCREEN_GROW" && deeplink?.screen == "SCREEN_MARKETING_COLLATERAL") {
                val action = if (deeplink.paramOne == "1") "Edit & Share Videos click" else "Edit & Share Posters click"
                val params = hashMapOf<String, Any>(
                    "action" to action,
                    "screen_name" to "growth"
                )

                // tutor_id is added only when tutorId returns something other than -1.
                if (AccessModes.instance().tutorId(view.context) != -1)
                    params["tutor_id"] = AccessModes.instance().tutorId(view.context)

                AnalyticsTracker.logEvent("grow_tiles_card", params, view.context)
            }

            // Navigation runs whether or not tracking failed, and only when a deeplink was found.
            deeplink?.also { deeplink ->
                DeeplinkHandler.handleDeeplink(context = adapter.mContext, deeplinkModel = deeplink, null)
            }
        }
    }
}
