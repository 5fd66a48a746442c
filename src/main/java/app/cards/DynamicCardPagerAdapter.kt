/*
 * Binds a list of card models to pager pages. Each page inflates the buy-now card layout and shows
 * or hides its emblem, price, coupon and button views according to which card fields are present.
 * It also parses course details from the button's deeplink into courseInfos, keyed by position. A
 * tap on the page or on the button goes through onCardClickHandler or onBuyNowClick. Both record
 * an analytics event through trackCardClick, which reads courseInfos for that position, before
 * opening a deeplink or calling the callback. resolveLabel reads the value from setLabel only when
 * onCardAction is sent.
 */
package app.cards

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.wellenia.CardResponseModel
import co.classplus.app.data.model.wellenia.revampModels.RecentCourseInfoCardModel
import co.rios.vmkev.R
import com.google.gson.Gson
import app.callbacks.CardActionCallback
import app.analytics.AnalyticsTracker
import app.base.BasePagerAdapter
import app.extensions.isGreaterThan
import app.extensions.isNotEmpty
import app.extensions.isYes
import app.extensions.toVisibleOrGone
import app.constants.Constants
import app.constants.DeeplinkHandler
import app.constants.ErrorLogger
import app.constants.ImageLoader
import app.constants.StrikeThroughHelper
import java.util.ArrayList
import java.util.HashMap

/**
 * Pages are keyed by their inflated root view: instantiateItem adds and returns it,
 * isViewFromObject compares against it, and destroyItem removes it.
 */
class DynamicCardPagerAdapter(
    private val context: Context,
    private val cards: ArrayList<CardResponseModel>?,
    private val callback: CardActionCallback,
    private val source: String?,
    private val screenId: Int
) : BasePagerAdapter() {

    /**
     * Name passed to onCardAction. A null or empty value falls back to the card type name in
     * resolveLabel.
     */
    private var label: String? = null

    /**
     * Each page's course details, parsed by instantiateItem; trackCardClick reads the clicked page's.
     */
    private val courseInfos = HashMap<Int, RecentCourseInfoCardModel?>()

    fun setLabel(label: String?) {
        this.label = label
    }

    /**
     * Builds event properties from the card and the page's parsed course info, then sends them
     * under the given event name. Card fields are added only when non-null, and course fields are
     * written as strings through templates. Any exception, including one from the tracker, is
     * caught and logged, so callers still go on to open the deeplink or start checkout.
     */
    fun trackCardClick(model: CardResponseModel?, position: Int, pageEventName: String) {
        try {
            val courseInfo = courseInfos[position]
            val properties = HashMap<String, Any>().apply {
                model?.heading?.let { put("heading", it) }
                model?.subHeading?.let { put("sub_heading", it) }
                model?.imageUrl?.let { put("image_url", it) }
                model?.text?.let { put("text", it) }
                // course_id is the first entry of the course list and is added only when the size
                // check passes. An empty or missing list leaves the key out.
                if (courseInfo?.courseList?.size.isGreaterThan(0)) put("course_id", "${courseInfo?.courseList?.get(0)}")
                // Falls back to the card heading when the course name renders blank. For example,
                // courseName "  " trims to "", so the heading is used.
                put("course_name", "${if ("${courseInfo?.courseName}".trim().isEmpty()) model?.heading else courseInfo?.courseName}")
                put("course_price", "${courseInfo?.currentAmount}")
                put("has_coupon", "${courseInfo?.isCouponApplied.isYes()}")
                put("coupon_code", "${courseInfo?.couponCode}")
                put("is_installment", "${courseInfo?.installmentId.isYes()}")
            }
            // Position, screenId, the card's cta deeplink, the fixed "drop_card" type, the title
            // and the source go as separate arguments; properties carry the rest.
            AnalyticsTracker.trackEvent(
                context,
                position,
                screenId,
                pageEventName,
                null,
                model?.cta?.deeplink,
                "drop_card",
                model?.title,
                source,
                properties
            )
        } catch (ex: Exception) {
            ErrorLogger.logError(ex)
        }
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    override fun getCount(): Int {
        // A null list yields zero pages, so instantiateItem is never asked for a position.
        return cards?.size ?: 0
    }

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(context)
        // Inflated without attaching (false) because the view is added to collection explicitly at
        // the end of this method.
        val layout = inflater.inflate(
            R.layout.dynamic_card_buy_now_payment, collection, false
        ) as ViewGroup
        // With a null list this is null, and every optional view below is hidden.
        val card = cards?.get(position)
        val rvTags = layout.findViewById<RecyclerView>(R.id.rv_tags)
        val tvHeading: TextView = layout.findViewById(R.id.tv_course_title)
        val llEMI = layout.findViewById<LinearLayout>(R.id.ll_coupon_discount)
        val ivEMI = layout.findViewById<ImageView>(R.id.iv_icon_coupon)
        val tvEMI = layout.findViewById<TextView>(R.id.tv_coupon_discount)

        val ivCourseImage: ImageView = layout.findViewById(R.id.iv_course_image)
        val tvDiscPrice = layout.findViewById<TextView>(R.id.tv_disc_price)
        val tvPrice = layout.findViewById<TextView>(R.id.tv_price)
        val tvDiscount = layout.findViewById<TextView>(R.id.tv_discount)
        val llPriceInfo = layout.findViewById<LinearLayout>(R.id.ll_price_info)

        val tvPurchaseCourse = layout.findViewById<TextView>(R.id.tv_purchase_course)


        val llCoupon = layout.findViewById<LinearLayout>(R.id.ll_applied_coupon)
        val ivCoupon = layout.findViewById<ImageView>(R.id.iv_coupon_applied)
        val tvCoupon = layout.findViewById<TextView>(R.id.tv_applied_coupon)


        tvHeading.text = card?.heading
        ImageLoader.loadImage(ivCourseImage, card?.imageUrl, R.drawable.course_placeholder)
        // Each block below follows the same pattern: visibility is set from whether the emblem or
        // cta exists, and text, icon and colours are filled only when it does, using the given
        // default colour or drawable.
        llEMI.visibility = toVisibleOrGone(card?.emblem1 != null)
        card?.emblem1?.let {
            tvEMI.text = it.text
            // The icon view hides when the emblem has no icon value, though the load call below
            // still runs.
            ivEMI.visibility = toVisibleOrGone(it.icon?.isNotEmpty())
            ImageLoader.loadImage(ivEMI, it.icon, R.drawable.ic_list)
            ImageLoader.setTextColorOrDefault(tvEMI, it.color, ImageLoader.getColorCompat(context, R.color.white))
            ImageLoader.applyBackgroundColor(
                ErrorLogger.getDrawableCompat(R.drawable.shape_rectangle_filled_orange_r2, context),
                llEMI,
                it.bgColor,
                ImageLoader.getColorCompat(context, R.color.color_FC7C49)
            )
        }

        // cta2 drives the buy button. Its deeplink also carries the course JSON parsed below and
        // decides the checkout path in onBuyNowClick.
        tvPurchaseCourse.visibility = toVisibleOrGone(card?.cta2 != null)
        card?.cta2?.let {
            tvPurchaseCourse.text = it.text
            ImageLoader.setTextColorOrDefault(tvPurchaseCourse, it.color, ImageLoader.getColorCompat(context, R.color.white))
            ImageLoader.applyBackgroundColor(
                ErrorLogger.getDrawableCompat(R.drawable.shape_rectangle_filled_primary_r8, context),
                tvPurchaseCourse,
                it.bgColor,
                ImageLoader.getColorCompat(context, R.color.colorPrimary)
            )
        }

        tvDiscPrice.visibility = toVisibleOrGone(card?.emblem3 != null)
        card?.emblem3?.let {
            tvDiscPrice.text = it.text
            ImageLoader.setTextColorOrDefault(tvDiscPrice, it.color, ImageLoader.getColorCompat(context, R.color.colorPrimaryText))
        }
        tvPrice.visibility = toVisibleOrGone(card?.emblem4 != null)
        card?.emblem4?.let {
            // Strike-through follows the emblem's isTextStrike flag, so this price can be crossed
            // out beside the emblem3 price.
            StrikeThroughHelper.applyStrikeThrough(it.isTextStrike.isYes(), tvPrice)
            tvPrice.text = it.text
            ImageLoader.setTextColorOrDefault(tvPrice, it.color, ImageLoader.getColorCompat(context, R.color.colorSecondaryText))
        }
        tvDiscount.visibility = toVisibleOrGone(card?.emblem5 != null)
        card?.emblem5?.let {
            tvDiscount.text = it.text
            ImageLoader.setTextColorOrDefault(tvDiscount, it.color, ImageLoader.getColorCompat(context, R.color.colorSecondaryText))
            // The background is replaced only when bgColor is non-empty; otherwise the layout's
            // own background stays.
            if (it.bgColor.isNotEmpty()) ImageLoader.applyBackgroundColor(ErrorLogger.getDrawableCompat(R.drawable.shape_rectangle_filled_mild_green_r2, context), tvDiscount, it.bgColor, ImageLoader.getColorCompat(
                context, R.color.color_6FBA00))
        }

        llCoupon.visibility = toVisibleOrGone(card?.emblem6 != null)
        card?.emblem6?.let {
            tvCoupon.text = it.text
            ivCoupon.visibility = toVisibleOrGone(it.icon?.isNotEmpty())
            ImageLoader.loadImage(ivCoupon, it.icon, R.drawable.ic_list)
            ImageLoader.setTextColorOrDefault(tvCoupon, it.color, ImageLoader.getColorCompat(context, R.color.white))
            ImageLoader.applyBackgroundColor(
                ErrorLogger.getDrawableCompat(R.drawable.shape_rectangle_filled_gradient_orange_r2, context),
                llCoupon,
                it.bgColor,
                ImageLoader.getColorCompat(context, R.color.color_FC7C49)
            )
        }

        // Tags get a horizontal list only when non-empty. An empty or null array leaves the
        // RecyclerView without an adapter.
        card?.tagsArray?.let {
            if (it.size > 0) {
                rvTags.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                rvTags.adapter = CardTagsAdapter(it, Constants.CardType.BUY_NOW_PAYMENT_CARD.value)
            }
        }

        try {
            // The course details come as JSON in paramFour of cta2's deeplink. If parsing throws,
            // the page keeps its previous value.
            courseInfos[position] = Gson().fromJson(card?.cta2?.deeplink?.paramFour, RecentCourseInfoCardModel::class.java)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }

        // The button and the whole page have separate listeners, so a tap on the button is handled
        // by onBuyNowClick and not by the page listener.
        tvPurchaseCourse.setOnClickListener { onBuyNowClick(card, this, position, it) }
        layout.setOnClickListener { onCardClickHandler(this, card, position, it) }

        // Added before returning so the pager shows it; destroyItem later removes this same
        // object.
        collection.addView(layout)
        return layout
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // View does not override equals, so this is an identity check against the view returned by
        // instantiateItem.
        return view == obj
    }

    /**
     * Page taps always take the normal path: track "course_overview_drop_card", open the cta
     * deeplink, then notify the callback.
     */
    private fun onCardClickHandler(
        dynamicCardPagerAdapter: DynamicCardPagerAdapter,
        card: CardResponseModel?,
        position: Int,
        view: View
    ) {
        openCardDeeplink(card, position)
    }

    private fun onBuyNowClick(
        card: CardResponseModel?,
        dynamicCardPagerAdapter: DynamicCardPagerAdapter,
        position: Int,
        view: View
    ) {
        // The comparison ignores case, and a null screen compares false, so a button without a
        // screen falls through to openCardDeeplink. The checkout path tracks its own event and
        // passes both the cta and cta2 deeplinks to onPaymentCheckout without calling
        // onCardAction.
        if (card?.cta2?.deeplink?.screen.equals("PAYMENT_CHECKOUT", true)) {
            trackCardClick(card, position, "course_drop_card_buy_now_click")
            callback.onPaymentCheckout(card?.cta?.deeplink, card?.cta2?.deeplink)
        } else {
            openCardDeeplink(card,position)
        }
    }

    /**
     * Tracking happens first, then the cta deeplink opens if present. onCardAction is sent even
     * when there is no deeplink.
     */
    fun openCardDeeplink(
        dropCardModel: CardResponseModel?,
        position: Int
    ) {
        trackCardClick(dropCardModel, position, "course_overview_drop_card")
        dropCardModel?.cta?.deeplink?.let {
            DeeplinkHandler.openDeeplink(context, it, null)
        }
        callback.onCardAction(resolveLabel(), Constants.CardType.BUY_NOW_PAYMENT_CARD.name)
    }

    fun resolveLabel(): String {
        // Example: a label of "" or null gives "BUY_NOW_PAYMENT_CARD", while a label of "Offers"
        // is returned unchanged.
        return this.label.takeIf { !it.isNullOrEmpty() } ?: Constants.CardType.BUY_NOW_PAYMENT_CARD.name
    }
}
