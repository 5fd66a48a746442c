/*
 * Builds ViewPager pages for purchased courses, each showing a heading, an image and an optional
 * call-to-action button taken from the card's cta. It uses the same page-as-key pattern as the
 * purchase pager, with fresh inflation per position and removal in destroyItem. A tap runs in a
 * fixed order: it tracks the click, follows the cta deeplink if present, and then tells the
 * CardActionCallback the screen name and the CAROUSEL_PURCHASE_CARD_V2 type.
 */
package app.cards

import app.analytics.AnalyticsTracker
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import app.callbacks.CardActionCallback
import co.classplus.app.data.model.wellenia.CardResponseModel
import co.rios.vmkev.R
import app.extensions.isNotEmpty
import app.extensions.toVisibleOrGone
import java.util.ArrayList
import java.util.HashMap
import app.constants.Constants
import app.constants.DeeplinkHandler
import app.constants.ErrorLogger
import app.constants.getColorCompat
import app.constants.loadImageFromUrl
import app.constants.setBackgroundDrawableColor
import app.constants.setTextColor

class PurchasedCoursesPagerAdapter(context: Context, cards: ArrayList<CardResponseModel>?,
                                   callback: CardActionCallback, source: String?, sectionId: Int) : PagerAdapter() {

    private val context: Context
    private val cardsList: ArrayList<CardResponseModel>?
    private val callback: CardActionCallback
    private var screenName: String? = null
    private val sectionId: Int
    private val source: String?

    init {
        this.context = context
        this.cardsList = cards
        this.source = source
        this.callback = callback
        this.sectionId = sectionId
    }

    override fun getCount(): Int {
        return if (cardsList.isNullOrEmpty()) 0 else cardsList!!.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(context)
        val layout = inflater.inflate(R.layout.dynamic_card_items_purchased_courses, collection, false) as ViewGroup

        val tvCourseTitle: TextView = layout.findViewById(R.id.tv_course_title)
        val ivCourseImage: ImageView = layout.findViewById(R.id.iv_course_image)
        val tvPurchaseCourse: TextView = layout.findViewById(R.id.tv_purchase_course)
        val cardData = cardsList?.get(position)
        tvCourseTitle.text = cardData?.heading
        ivCourseImage.loadImageFromUrl(cardData?.imageUrl, R.drawable.course_placeholder)
        // The button is shown only when the card has a cta, and its text, colour and background
        // are set only in that case.
        tvPurchaseCourse.visibility = toVisibleOrGone(cardData?.cta != null)
        cardData?.cta?.let {
            tvPurchaseCourse.text = it.text
            tvPurchaseCourse.setTextColor(it.color, getColorCompat(context, R.color.white))
            // Unless isNotEmpty(bgColor) holds, the background call is skipped and the button
            // keeps the background from its layout.
            if (isNotEmpty(it.bgColor)) setBackgroundDrawableColor(ErrorLogger.getDrawable(R.drawable.shape_rectangle_filled_primary_r4, context), tvPurchaseCourse, it.bgColor, getColorCompat(context, R.color.colorPrimary))
        }
        layout.setOnClickListener {
            try {
                val data: HashMap<String, Any> = HashMap()
                cardData?.heading?.let { data["heading"] = it }
                // Unlike the emblem-based pager, the cta object itself is passed along with its
                // deeplink.
                AnalyticsTracker.trackCardClick(context, position, sectionId, "carousel_purchase_v2_card", cardData?.cta, cardData?.cta?.deeplink,
                        null, cardData?.title, source, data)
            } catch (e: java.lang.Exception) {
                ErrorLogger.logException(e)
            }
            cardData?.cta?.deeplink?.let { DeeplinkHandler.handleDeeplink(context, it, null) }
            // This runs after the deeplink even when tracking failed or there is no cta. The
            // screen name is resolved at tap time, so a later setScreenName still applies to pages
            // already built.
            callback.onCardClicked(getScreenName(), Constants.CardType.CAROUSEL_PURCHASE_CARD_V2.name)
        }
        collection.addView(layout)
        return layout
    }

    // Falls back to the card type when no screen name has been set
    fun getScreenName(): String? {
        // An empty string also counts as unset, so setScreenName("") makes this return
        // "CAROUSEL_PURCHASE_CARD_V2".
        return if (screenName.isNullOrEmpty()) Constants.CardType.CAROUSEL_PURCHASE_CARD_V2.name else screenName
    }

    fun setScreenName(screenName: String?) {
        this.screenName = screenName
    }
}
