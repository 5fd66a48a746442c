/*
 * Shows featured cards in a horizontal list: each holder displays a heading, a star icon, a
 * thumbnail and an optional tag footer. The layout depends on cacheKey, with a fixed set of
 * course-list keys getting the course item layout and every other value getting the default one. A
 * tap, handled in the holder, records an analytics event, stamps click-source details onto the
 * card's deeplink, opens it, and then always notifies adapterCallback with sourceLabel.
 * sourceLabel is read when the tap happens, so its value at that moment is the one reported.
 */
package app.cards

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.callbacks.CardActionCallback
import app.constants.Constants
import app.constants.DeeplinkHandler
import app.constants.ErrorLogger
import app.constants.ImageLoader
import co.classplus.app.data.model.wellenia.CarouselFeaturedCardContentModel
import co.rios.vmkev.R

class CarouselFeaturedAdapter(val context: Context,
                              val featuredCards: ArrayList<CarouselFeaturedCardContentModel>?,
                              val listIndex: Int,
                              val cacheKey: String?,
                              val paramSource: String?,
                              val adapterCallback: CardActionCallback,
                              private val sourceIndex: Int) :
    RecyclerView.Adapter<CarouselFeaturedAdapter.CarouselFeaturedViewHolder>() {

    /**
     * Created once from the adapter's context and reused for every holder.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    var sourceLabel: String? = null

    override fun getItemCount(): Int {
        return featuredCards?.size ?: 0
    }

    override fun onBindViewHolder(holder: CarouselFeaturedViewHolder, position: Int) {
        val data = featuredCards?.get(position)
        // A null entry leaves the holder's views as they already are.
        if (data != null) {
            holder.headingView.text = data.footer?.heading
            ImageLoader.loadIcon(holder.starIcon, data.starUrl)
            ImageLoader.loadImageWithPlaceholder(holder.thumbnailView, data.url, R.drawable.course_placeholder)
            // A null or empty tag heading hides the whole footer; otherwise the footer is shown
            // with white text on a red background unless the tag supplies its own colors.
            if (data.tag?.heading.isNullOrEmpty()) {
                holder.footerLayout.visibility = View.GONE
            } else {
                holder.footerLayout.visibility = View.VISIBLE
                holder.labelView.text = data.tag?.heading
                ImageLoader.setTextColor(holder.labelView, data.tag?.color, "#FFFFFF")
                ImageLoader.setBackgroundColor(holder.labelView, data.tag?.bgColor, "#FF5454")
                // The triangle uses the same default as the label background so the two pieces
                // match.
                ImageLoader.setTint(holder.leftLabelTriangle, data.tag?.bgTriangleColor, "#FF5454")
            }
        }
    }

    /**
     * The keys are compared by exact string match; null or any other key selects item_trending, so
     * both layouts must contain every ID the holder looks up.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarouselFeaturedViewHolder {
        // These course lists use the course item layout
        return if (cacheKey == "personalHomeScreenPurchasedCourseCache"
            || cacheKey == "carousal_purchased_cache"
            || cacheKey == "recommended_student_cache"
            || cacheKey == "global_tutor_top_selling_cache"
            || cacheKey == "global_tutor_recommended_cache"
        ) {
            CarouselFeaturedViewHolder(
                inflater.inflate(
                    R.layout.item_trending_for_course,
                    parent,
                    false
                )
            )
        } else {
            CarouselFeaturedViewHolder(
                inflater.inflate(
                    R.layout.item_trending,
                    parent,
                    false
                )
            )
        }

    }

    inner class CarouselFeaturedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val headingView: TextView = itemView.findViewById(R.id.tv_heading)
        val labelView: TextView = itemView.findViewById(R.id.tv_label_text)
        val starIcon: ImageView = itemView.findViewById(R.id.img_star_icon)
        val thumbnailView: ImageView = itemView.findViewById(R.id.img_thumbnail)
        val leftLabelTriangle: ImageView = itemView.findViewById(R.id.iv_left_label_triangle)
        /**
         * This is the footer container that onBindViewHolder hides when there is no tag heading.
         */
        val footerLayout: LinearLayout = itemView.findViewById(R.id.ll2)

        init {
            itemView.setOnClickListener {
                // The position is read at tap time; during a layout change it can be -1, in which
                // case get throws inside the try and is only logged, getOrNull returns null so
                // nothing opens, and the callback still runs.
                val position = absoluteAdapterPosition
                try {
                    val data = featuredCards?.get(position)
                    val valueMap = HashMap<String, Any>()
                    data?.footer?.heading?.let { valueMap["heading"] = it }
                    data?.url?.let { valueMap["image_url"] = it }

                    // Positional arguments fill in order: null is the tracking source, paramSource
                    // becomes the source name and null the card title.
                    AnalyticsTracker.trackCardClick(
                        context, position,
                        sourceIndex, "image_carousel_title_tag_card", null, deeplink = data?.deeplink, paramSource, null, cacheKey, valueMap
                    )
                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                }
                featuredCards?.getOrNull(position)?.apply {
                    deeplink?.run {
                        // Qualifying with the adapter is needed here because inside run the bare
                        // paramSource refers to the deeplink's own property.
                        clickSource = ImageLoader.buildClickSource(this@CarouselFeaturedAdapter.paramSource, cacheKey)
                        paramSource = this@CarouselFeaturedAdapter.paramSource

                        DeeplinkHandler.openDeeplink(this@CarouselFeaturedAdapter.context, this)
                    }
                }
                // Runs on every tap, whether or not a deeplink was opened.
                adapterCallback.onCardClicked(sourceLabel, Constants.CardType.IMAGE_CAROUSEL_TITLE_TAG.name)
            }
        }

    }
}
