/*
 * Shows a horizontal list of cards, each with a heading, subheading and image, plus either
 * accept/reject buttons or an emblem with the recorded answer. onCreateViewHolder inflates one
 * item layout, the holder's init wires the click listeners once per holder, and onBindViewHolder
 * fills the views for each position. Tapping the card logs a click event and opens its CTA
 * deeplink. Tapping accept or reject stores the answer on the card model itself, opens the
 * deeplink with an input variable and reports the choice through onCardAction. Because answers
 * live in the shared list, rebinding after scrolling shows the stored answer instead of the
 * buttons.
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
import app.constants.DeeplinkHandler
import app.constants.ErrorLogger
import app.constants.ImageLoader
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.wellenia.CardResponseModel
import co.rios.vmkev.R
import com.google.gson.JsonObject
import app.analytics.AnalyticsTracker

/**
 * Status values (a card's own responseStatus, else the adapter's): 0 or less shows the
 * accept/reject buttons, 1 shows the accepted emblem, 2 shows the rejected emblem.
 */
class CarouselCardAdapter(
    private val context: Context,
    private val cards: ArrayList<CardResponseModel>?,
    private val onCardAction: (Int) -> Unit,
    private var responseStatus: Int,
    private val sourceId: String?,
    private val sectionIndex: Int,
) : RecyclerView.Adapter<CarouselCardAdapter.CarouselViewHolder>() {

    /**
     * Created once from the constructor context and reused for every inflation in
     * onCreateViewHolder.
     */
    private val inflater = LayoutInflater.from(context)
    var screenName:String ?= null

    /**
     * A null list gives zero items, so no binding or clicks run against it.
     */
    override fun getItemCount(): Int = cards?.size ?: 0

    override fun onBindViewHolder(holder: CarouselViewHolder, position: Int) {
        val card = cards?.get(position)
        card?.let {
            holder.headingView.text = card.heading
            holder.subHeadingView.text = card.subHeading
            ImageLoader.loadImageOrInitials(holder.imageView, card.imageUrl, card.heading)
            // The card's own stored answer wins over the adapter-wide status. For example, a card
            // with responseStatus 1 shows the accepted emblem even when the adapter was built with
            // 0. The local name shadows the constructor property inside this block.
            val responseStatus = card.responseStatus ?: responseStatus
            // Only 1 and 2 are matched; any other positive value leaves the views as they were.
            if(responseStatus>0){
                if(responseStatus == 1){
                    // accepted
                    holder.emblemView.visibility = View.VISIBLE
                    holder.emblemView.text = ClassplusApplication.appContext.getString(R.string.accepted)
                    holder.acceptRejectLayout.visibility = View.GONE
                }else if(responseStatus == 2){
                    //rejected
                    holder.emblemView.visibility = View.VISIBLE
                    holder.emblemView.text = ClassplusApplication.appContext.getString(R.string.rejected)
                    holder.acceptRejectLayout.visibility = View.GONE
                }
            }else {
                // A status of zero or below, including the adapter default when the card has none,
                // brings the buttons back, which matters when a recycled holder last showed an
                // emblem.
                holder.emblemView.visibility = View.GONE
                holder.acceptRejectLayout.visibility = View.VISIBLE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarouselViewHolder {
        val view = inflater.inflate(R.layout.item_carousel_with_text_three, parent, false)
        return CarouselViewHolder(view)
    }

    // Inner class to hold the views
    inner class CarouselViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val headingView: TextView = itemView.findViewById(R.id.heading)
        val subHeadingView: TextView = itemView.findViewById(R.id.subHeading)
        val imageView: ImageView = itemView.findViewById(R.id.image)
        private val acceptButton: ImageView = itemView.findViewById(R.id.iv_accept)
        private val rejectButton: ImageView = itemView.findViewById(R.id.iv_reject)
        val acceptRejectLayout: LinearLayout = itemView.findViewById(R.id.ll_accept_reject)
        val emblemView: TextView = itemView.findViewById(R.id.tv_emblem)

        // Click listener for the accept and reject buttons

        init {
            // Registered once per holder, so the card is looked up by its current
            // absoluteAdapterPosition at click time rather than captured at bind.
            itemView.setOnClickListener {
                // Analytics sits in try/catch so a failure there, including get() with a position
                // of -1 on a detached holder, is only logged and does not block the navigation
                // below.
                try {
                    val card = cards?.get(absoluteAdapterPosition)
                    val map = HashMap<String, Any>()

                    // Only fields that are present go into the analytics map, so a null heading,
                    // subheading or image URL is left out rather than stored.
                    card?.heading?.let { map["heading"] = it }
                    card?.subHeading?.let { map["sub_heading"] = it }
                    card?.imageUrl?.let { map["image_url"] = it }

                    AnalyticsTracker.logCardClick(
                        context,
                        absoluteAdapterPosition,
                        sectionIndex,
                        "carousel_cards_with_text_3_card",
                        card?.cta, card?.cta?.deeplink, null,card?.title, sourceId, map
                    )
                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                }
                // getOrNull returns null for an out-of-range position, so a detached holder opens
                // nothing.
                cards?.getOrNull(absoluteAdapterPosition)?.cta?.deeplink?.let {
                    DeeplinkHandler.openDeeplink(context, it, null)
                }
            }

            // The emblem swap happens at once in the holder; the card keeps its answer for later binds.
            acceptButton.setOnClickListener {
                acceptRejectLayout.visibility = View.GONE
                emblemView.visibility = View.VISIBLE
                emblemView.text = ClassplusApplication.appContext.getString(R.string.accepted)
                // Writing to the model is what lets the accepted state survive rebinding, since
                // onBindViewHolder reads card.responseStatus first.
                cards?.getOrNull(absoluteAdapterPosition)?.responseStatus = 1
                cards?.getOrNull(absoluteAdapterPosition)?.cta?.deeplink?.let {
                    // Replaces the deeplink's variables with {"input": true} on the card's own
                    // deeplink object before opening it.
                    val inputVariables = JsonObject()
                    inputVariables.addProperty("input", true)
                    it.variables = inputVariables
                    DeeplinkHandler.openDeeplink(context,it,null)
                }
                // Fires after the deeplink is opened, and also when the card has no deeplink.
                onCardAction.invoke(1)
            }
            rejectButton.setOnClickListener {
                acceptRejectLayout.visibility = View.GONE
                emblemView.visibility = View.VISIBLE
                emblemView.text = ClassplusApplication.appContext.getString(R.string.rejected)
                // Mirrors accept, with status 2 and input false.
                cards?.getOrNull(absoluteAdapterPosition)?.responseStatus = 2
                cards?.getOrNull(absoluteAdapterPosition)?.cta?.deeplink?.let {
                    val inputVariables = JsonObject()
                    inputVariables.addProperty("input", false)
                    it.variables = inputVariables
                    DeeplinkHandler.openDeeplink(context,it,null)
                }
                onCardAction.invoke(2)
            }
        }
    }
}
