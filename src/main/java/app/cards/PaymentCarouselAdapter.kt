/*
 * Shows payment cards in a recycler list. Each row carries a heading, a subheading, two footer
 * heading pairs and up to two emblems, and each emblem is visible only when it has text. Every
 * bind fetches two background drawables, one handed to each emblem's styling call. Holders attach
 * a click listener when created; on a tap they send a payment_carousel_card analytics event and
 * then open the card's deeplink, both resolved from the holder's position at the moment of the
 * tap.
 */
package app.cards

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.extensions.toVisibleOrGone
import app.constants.DeeplinkHandler
import app.constants.ErrorLogger
import app.constants.ImageLoader
import co.classplus.app.data.model.wellenia.ListingWithoutFilter.ListingWithoutFilterItemModel
import co.rios.vmkev.R

class PaymentCarouselAdapter(
    private val context: Context,
    private val items: ArrayList<ListingWithoutFilterItemModel>?,
    private val sourceScreen: String?,
    private val sourceId: Int
) : RecyclerView.Adapter<PaymentCarouselAdapter.PaymentCardViewHolder>() {

    private var tag: String? = null

    /**
     * A null item list shows no rows.
     */
    override fun getItemCount(): Int = items?.size ?: 0

    override fun onBindViewHolder(holder: PaymentCardViewHolder, position: Int) {
        val item = items?.get(position)
        // Looked up on every bind, once per emblem.
        val background1 = ErrorLogger.getDrawable(R.drawable.shape_rectangle_filled_white_outline_gray_r17,context)
        val background2 = ErrorLogger.getDrawable(R.drawable.shape_rectangle_filled_white_outline_gray_r17, context)
        // A null item rebinds nothing, so the holder keeps its previous contents.
        item?.let {
            holder.subHeading.text = it.subHeading
            holder.heading.text = it.heading

            holder.heading1.text = it.footer?.heading1
            holder.subHeading1.text = it.footer?.subHeading1

            holder.heading2.text = it.footer?.heading2
            holder.subHeading2.text = it.footer?.subHeading2


            // orEmpty folds a missing footer, emblem or text into "", so one check drives both
            // visibility and content. Empty text gives GONE and skips styling; any other text
            // makes the badge visible and colors it, with #F5A623 as the fallback for both text
            // and background.
            val emblem1 = it.footer?.emblem1?.text.orEmpty()
            holder.emblem1.visibility = emblem1.isNotEmpty().toVisibleOrGone()
            if (emblem1.isNotEmpty()) {
                holder.emblem1.text = emblem1
                ImageLoader.setTextColor(holder.emblem1, it.footer?.emblem1?.color, "#F5A623")
                ImageLoader.setBackgroundDrawable(background1, holder.emblem1, it.footer?.emblem1?.bgColor, "#F5A623")
            }

            // The second emblem follows the same rules independently of the first.
            val emblem2 = it.footer?.emblem2?.text.orEmpty()
            holder.emblem2.visibility = emblem2.isNotEmpty().toVisibleOrGone()
            if (emblem2.isNotEmpty()) {
                holder.emblem2.text = emblem2
                ImageLoader.setTextColor(holder.emblem2, it.footer?.emblem2?.color, "#F5A623")
                ImageLoader.setBackgroundDrawable(background2, holder.emblem2, it.footer?.emblem2?.bgColor, "#F5A623")
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentCardViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_payment_card, parent, false)
        return PaymentCardViewHolder(view)
    }

    fun setTag(tag: String?) {
        this.tag = tag
    }

    inner class PaymentCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val heading: TextView = itemView.findViewById(R.id.heading)
        val subHeading: TextView = itemView.findViewById(R.id.subHeading)
        val heading1: TextView = itemView.findViewById(R.id.heading1)
        val subHeading1: TextView = itemView.findViewById(R.id.subHeading1)
        val heading2: TextView = itemView.findViewById(R.id.heading2)
        val subHeading2: TextView = itemView.findViewById(R.id.subHeading2)
        val emblem1: TextView = itemView.findViewById(R.id.emblem1)
        val emblem2: TextView = itemView.findViewById(R.id.emblem2)

        init {
            // Registered once per holder; the position is read at tap time rather than captured at
            // bind.
            itemView.setOnClickListener { onItemClick(this@PaymentCarouselAdapter, this, it) }
        }

        private fun onItemClick(adapter: PaymentCarouselAdapter, holder: PaymentCardViewHolder, it: View) {

            // Track the card click
            try {
                // An out-of-range position makes get throw here; the exception is caught and
                // logged, and the later getOrNull turns the same case into no navigation.
                val model = items?.get(holder.absoluteAdapterPosition)

                // Only a non-null heading and subheading are added, so the map may be empty.
                val customData = HashMap<String, Any>().apply {
                    model?.heading?.let { this["heading"] = it }
                    model?.subHeading?.let { this["sub_heading"] = it }
                }

                // Title and typeId are sent as null; the card section is a fixed label for this
                // carousel.
                AnalyticsTracker.trackCardClick(
                    context = context,
                    index = holder.absoluteAdapterPosition,
                    sourceSection = sourceId,
                    cardSection = "payment_carousel_card",
                    cardPosition = null,
                    deeplink = model?.deeplink,
                    typeId = null,
                    customData = customData,
                    sourceScreen = sourceScreen,
                    title = null,
                )

            }catch (e:Exception){
                ErrorLogger.logException(e)
            }
            items?.getOrNull(holder.absoluteAdapterPosition)?.deeplink?.let {
                DeeplinkHandler.openDeeplink(context, it)
            }
        }
    }
}
