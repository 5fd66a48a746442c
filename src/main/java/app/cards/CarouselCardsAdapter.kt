/*
 * Feeds a view pager one page per card. instantiateItem inflates a page, fills in the heading,
 * subheading, image and an optional emblem from the card model, and returns the page view as its
 * own key object. That is why isViewFromObject compares by identity and destroyItem simply removes
 * that view. A tap on a page sends a card-click analytics event built from the card's non-null
 * fields, then opens the card's deeplink if it has one.
 */
package app.cards

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.analytics.AnalyticsTracker
import app.base.BasePagerAdapter
import app.constants.DeeplinkHandler
import app.constants.ErrorLogger
import app.constants.ImageLoader
import co.classplus.app.data.model.wellenia.CardResponseModel
import co.rios.vmkev.R

class CarouselCardsAdapter(
    private val context: Context,
    private val cards: ArrayList<CardResponseModel>?,
    private val screenName: String?,
    private val sourceId: Int
): BasePagerAdapter() {

    private var tag: String? = null

    /**
     * A null card list counts as zero pages.
     */
    override fun getCount(): Int = cards?.size ?: 0

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        // Inflated without attaching so the page can be added to the container explicitly below;
        // the same view is returned as the page key.
        val view = LayoutInflater.from(context).inflate(R.layout.item_carousel_with_text_two, collection, false) as ViewGroup
        val model= cards?.get(position)

        val tvHeading: TextView = view.findViewById(R.id.heading)
        tvHeading.text = model?.heading

        val tvSubHeading: TextView = view.findViewById(R.id.subHeading)
        tvSubHeading.text = model?.subHeading

        val ivImage: ImageView = view.findViewById(R.id.image)
        val tvEmblem: TextView = view.findViewById(R.id.tvEmblem)

        ImageLoader.loadImage(ivImage, model?.imageUrl, R.drawable.course_placeholder)
        // Without an emblem the badge keeps its layout defaults; with one, white and color_FF5454
        // are passed as fallback colors alongside the model's own strings.
        model?.emblem?.let {
            tvEmblem.text = it.text
            ImageLoader.setTextColor(tvEmblem, it.color, ImageLoader.getColor(context, R.color.white))
            ImageLoader.setBackgroundColor(tvEmblem, it.bgColor, ImageLoader.getColor(context, R.color.color_FF5454))
        }
        // The model and position are captured when the page is created, so the click always
        // reports this page's card.
        view.setOnClickListener { onCardClick(model, this, position,it) }

        collection.addView(view)
        return view
    }

    /**
     * Analytics runs in its own try, so a tracking failure is only logged and the deeplink below
     * still opens. The custom map holds only non-null fields, so a card with just heading and text
     * yields two entries.
     */
    private fun onCardClick(model: CardResponseModel?, adapter: CarouselCardsAdapter, position: Int,view: View) {
        try {
            val map = HashMap<String, Any>()
            model?.heading?.let { map["heading"] = it }
            model?.subHeading?.let { map["sub_heading"] = it }
            model?.imageUrl?.let { map["image_url"] = it }
            model?.text?.let { map["text"] = it }

            AnalyticsTracker.trackCardClick(
                context = adapter.context,
                index = position,
                sourceSection = adapter.sourceId,
                cardSection = "carousel_cards_with_text_2_card",
                cardPosition = null,
                deeplink = model?.deeplink,
                typeId = null,
                title = model?.title,
                sourceScreen = adapter.screenName,
                customData = map
            )

        }catch (e:Exception){
            ErrorLogger.logException(e)
        }

        model?.deeplink?.let {
            DeeplinkHandler.openDeeplink(adapter.context, it, null)
        }
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    fun setTag(tag: String?) {
        this.tag = tag
    }
}
