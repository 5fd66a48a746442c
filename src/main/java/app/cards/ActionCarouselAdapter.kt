/*
 * Shows the cards of an action carousel model as a horizontal list of tiles, each with a heading,
 * a heading colour and an icon. The card list is read once when the adapter is built.
 * onCreateViewHolder inflates one tile layout per holder, and onBindViewHolder fills it by
 * position. Each holder registers one click listener when it is created. At click time that
 * listener finds the card from the holder's current adapter position, reports the click to
 * analytics and then opens the card's call-to-action deeplink.
 */
package app.cards

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.wellenia.ActionCarousel.ActionCarouselModel
import co.classplus.app.data.model.wellenia.CardResponseModel
import co.rios.vmkev.R
import app.analytics.AnalyticsTracker
import app.constants.DeeplinkHandler
import app.constants.ErrorLogger
import app.constants.ImageLoader
import app.extensions.isTrue

class ActionCarouselAdapter(private val context: Context, private val carouselModel: ActionCarouselModel, private val categoryName: String?, private val screenSource: String?, private val sectionIndex: Int) : RecyclerView.Adapter<ActionCarouselAdapter.ActionCarouselViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Read from the model only once, so this adapter does not see a later reassignment of the
     * model's list; a null list gives zero items.
     */
    private val cards: ArrayList<CardResponseModel>? = carouselModel.cards

    override fun getItemCount(): Int {
        return cards?.size ?: 0
    }

    override fun onBindViewHolder(holder: ActionCarouselViewHolder, position: Int) {
        val card = cards?.get(position)
        card?.let {
            holder.headingView.text = it.heading
            // Black is passed as the fallback colour for the heading.
            ImageLoader.setTextColor(holder.headingView, card.color, "#000000")
            ImageLoader.loadImage(holder.iconView, card.image, null)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionCarouselViewHolder {
        val view = inflater.inflate(R.layout.item_major_card_v2, parent, false)
        return ActionCarouselViewHolder(view)
    }

    inner class ActionCarouselViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val headingView: TextView = itemView.findViewById(R.id.heading)
        val iconView: ImageView = itemView.findViewById(R.id.iv_icon)

        init {
            // The listener is set once per holder and looks up the card when the click happens, so
            // a recycled holder acts on the card it currently shows.
            itemView.setOnClickListener {

                // Analytics runs in its own try block. A failure there, including an index error
                // when the position is no longer valid, is only logged, and the deeplink below
                // still opens.
                try {
                    val hashMap = HashMap<String, Any>()
                    cards?.get(this.absoluteAdapterPosition)?.heading?.let { hashMap["heading"] = it }
                    cards?.get(this.absoluteAdapterPosition)?.image?.let { hashMap["image_url"] = it }

                    AnalyticsTracker.trackCardClick(
                        context,
                        this.absoluteAdapterPosition,
                        sectionIndex,
                        "exam_categories_card",
                        null,
                        cards?.get(this.absoluteAdapterPosition)?.cta?.deeplink,
                        categoryName,
                        cards?.get(this.absoluteAdapterPosition)?.title,
                        screenSource,
                        hashMap
                    )

                }catch (ex: Exception){
                    ErrorLogger.logException(ex)
                }

                // Using getOrNull means a click with no valid position, such as -1 during a layout
                // change, does nothing instead of throwing.
                cards?.getOrNull(this.absoluteAdapterPosition)?.cta?.deeplink?.let {
                    DeeplinkHandler.openDeeplink(context, it, null)
                    if (it.screen.equals("UTIL_WEBVIEW")) {
                        val isWhatsAppPackage = cards[this.absoluteAdapterPosition].heading?.contains("whatsapp")
                        isTrue(isWhatsAppPackage)
                    }
                }
            }
        }
    }
}
