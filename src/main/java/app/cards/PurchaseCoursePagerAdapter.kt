/*
 * Builds one ViewPager page per card, showing a course heading, subheading and image, plus price
 * pieces that appear only when the card carries the matching emblem. instantiateItem inflates a
 * fresh page, fills it from the card at that position, adds it to the container and returns the
 * page view itself as the page key. That is why isViewFromObject compares the view with the key
 * and destroyItem casts the key back to a View to remove it. Tapping a page reports an analytics
 * click and then follows the first emblem's deeplink, if there is one.
 */
package app.cards

import app.analytics.AnalyticsTracker
import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import co.classplus.app.data.model.wellenia.CardResponseModel
import co.rios.vmkev.R
import app.extensions.toVisibleOrGone
import java.util.ArrayList
import java.util.HashMap
import app.constants.DeeplinkHandler
import app.constants.ErrorLogger
import app.constants.getColorCompat
import app.constants.loadImageFromUrl
import app.constants.setBackgroundColor
import app.constants.setBackgroundDrawableColor
import app.constants.setTextColor

class PurchaseCoursePagerAdapter(context: Context, cards: ArrayList<CardResponseModel>?,
                                 source: String?, sectionId: Int) : PagerAdapter() {

    private val context: Context
    private val cardsList: ArrayList<CardResponseModel>?
    private var screenName: String? = null
    private val sectionId: Int
    private val source: String?

    init {
        this.context = context
        this.cardsList = cards
        this.source = source
        this.sectionId = sectionId
    }

    override fun getCount(): Int {
        // A null list and an empty list both give zero pages, so no page is requested in either
        // case.
        return if (cardsList.isNullOrEmpty()) 0 else cardsList!!.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        // The cast holds because instantiateItem always returns the inflated layout as the key.
        collection.removeView(view as View)
    }

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(context)
        val layout = inflater.inflate(R.layout.dynamic_card_purchase_course, collection, false) as ViewGroup

        val tvCourseTitle: TextView = layout.findViewById(R.id.tv_course_title)
        val tvCourseSubHeading: TextView = layout.findViewById(R.id.tv_course_subheading)
        val ivCourseImage: ImageView = layout.findViewById(R.id.iv_course_image)
        val tvDiscountedPrice: TextView = layout.findViewById(R.id.tv_disc_price)
        val tvPrice: TextView = layout.findViewById(R.id.tv_price)
        val tvDiscount: TextView = layout.findViewById(R.id.tv_discount)
        val llPriceInfo: LinearLayout = layout.findViewById(R.id.ll_price_info)
        val tvPurchaseCourse: TextView = layout.findViewById(R.id.tv_purchase_course)
        // Every field below is read null-safely, so a card with missing fields still builds a page
        // with those parts left empty or hidden.
        val cardData = cardsList?.get(position)

        tvCourseTitle.text = cardData?.heading
        tvCourseSubHeading.text = cardData?.subHeading
        ivCourseImage.loadImageFromUrl(cardData?.imageUrl, R.drawable.course_placeholder)
        llPriceInfo.setBackgroundColor(cardData?.emblemBgColor, getColorCompat(context, R.color.color_FAFAFA))
        // Visibility depends only on whether the emblem is present, and text and colours are set
        // only inside the let block. A card without an emblem therefore leaves the view gone with
        // its layout defaults.
        tvPurchaseCourse.visibility = toVisibleOrGone(cardData?.emblem != null)
        cardData?.emblem?.let {
            tvPurchaseCourse.text = it.text
            tvPurchaseCourse.setTextColor(it.color, getColorCompat(context, R.color.white))
            setBackgroundDrawableColor(ErrorLogger.getDrawable(R.drawable.shape_rectangle_filled_green_r2, context), tvPurchaseCourse, it.bgColor, getColorCompat(context, R.color.green_approved))
        }

        // The three numbered emblems map to separate views (emblem1 to the discounted price,
        // emblem2 to the struck-through original price, emblem3 to the discount badge), and each
        // one is shown or hidden independently.
        tvDiscountedPrice.visibility = toVisibleOrGone(cardData?.emblem1 != null)
        cardData?.emblem1?.let {
            tvDiscountedPrice.text = it.text
            tvDiscountedPrice.setTextColor(it.color, getColorCompat(context, R.color.colorPrimaryText))
        }

        tvPrice.visibility = toVisibleOrGone(cardData?.emblem2 != null)
        cardData?.emblem2?.let {
            tvPrice.text = it.text
            tvPrice.setTextColor(it.color, getColorCompat(context, R.color.colorSecondaryText))
            // OR-ing the flag keeps the existing paint flags while adding strike-through, and
            // because every page is freshly inflated the flag never carries over to another card.
            tvPrice.paintFlags = tvPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }

        tvDiscount.visibility = toVisibleOrGone(cardData?.emblem3 != null)
        cardData?.emblem3?.let {
            tvDiscount.text = it.text
            tvDiscount.setTextColor(it.color, getColorCompat(context, R.color.colorSecondaryText))
            setBackgroundDrawableColor(ErrorLogger.getDrawable(R.drawable.shape_rectangle_filled_mild_green_r2, context), tvDiscount, it.bgColor, getColorCompat(context, R.color.color_6FBA00))
        }
        // Tracking runs inside try so that an exception there is only logged and does not stop the
        // deeplink below.
        layout.setOnClickListener {
            try {
                // Only non-null fields are put into the map because its values are typed Any and
                // so cannot be null. For example, a card with only a heading sends {heading=...}.
                val data: HashMap<String, Any> = HashMap()
                cardData?.heading?.let { data["heading"] = it }
                cardData?.subHeading?.let { data["sub_heading"] = it }
                cardData?.imageUrl?.let { data["image_url"] = it }
                cardData?.text?.let { data["text"] = it }
                // The card type is sent as "info_3_card", the cta argument is null, and the
                // emblem's deeplink is reported as the click target.
                AnalyticsTracker.trackCardClick(context, position, sectionId, "info_3_card", null, cardData?.emblem?.deeplink,
                        null, cardData?.title, source, data)
            } catch (e: java.lang.Exception) {
                ErrorLogger.logException(e)
            }
            // This runs after and outside the try, so the deeplink is followed even when tracking
            // threw. With no emblem or no deeplink, a tap only records the click.
            cardData?.emblem?.deeplink?.let { DeeplinkHandler.handleDeeplink(context, it, null) }
        }
        // The page is added to the container here before being returned, because the adapter
        // attaches its own pages.
        collection.addView(layout)
        return layout
    }

    fun setScreenName(screenName: String?) {
        this.screenName = screenName
    }

}
