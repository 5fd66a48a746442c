/*
 * Builds the pages of a view pager of course-purchase cards, with one freshly inflated page per
 * position. instantiateItem inflates the layout and fills it from the card model: the title,
 * image, coupon emblem, call-to-action, three price emblems and a horizontal tag list. It then
 * attaches the page to the container and returns the page itself as its key; isViewFromObject
 * matches on that same object and destroyItem removes it. Each optional part is shown only when
 * its model field is non-null. Tapping a page logs analytics, opens the CTA deeplink if there is
 * one, and reports to the callback with sourceId.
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
import app.constants.Constants.CardType
import app.constants.DeeplinkHandler
import app.constants.ErrorLogger
import app.constants.ImageLoader
import app.constants.StrikeThroughHelper
import app.extensions.isNotEmpty
import app.extensions.isYes
import app.extensions.toVisibleOrGone
import co.classplus.app.data.model.wellenia.CardResponseModel
import co.rios.vmkev.R
import app.callbacks.CardActionCallback
import app.analytics.AnalyticsTracker
import app.base.BasePagerAdapter

class PurchaseCourseCardAdapter(
    private val context: Context,
    private val cards: ArrayList<CardResponseModel>?,
    private val callback: CardActionCallback,
    private val sourceScreen: String?,
    private val sectionIndex: Int,
) : BasePagerAdapter() {

    /**
     * Can be set from outside, but reading it returns the card type's enum name whenever nothing
     * or an empty string was set, so onCardClicked gets a non-empty id.
     */
    var sourceId: String? = null
        get() = if (field.isNullOrEmpty()) CardType.PURCHASE_COURSE_DESIGN_CARD_NEW.name else field

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        // The object passed here is the page returned by instantiateItem, so the cast to View
        // holds.
        collection.removeView(view as View)
    }

    override fun getCount(): Int {
        return cards?.size ?: 0
    }

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        // Pages are not recycled: each call inflates a new layout and looks up its views again.
        val inflater = LayoutInflater.from(context)
        // attachToRoot is false because the page is added to the container explicitly at the end
        // of this method.
        val layout = inflater.inflate(R.layout.dynamic_card_purchase_course_new, collection, false) as ViewGroup
        val tagsRecyclerView = layout.findViewById<RecyclerView>(R.id.rv_tags)
        val tvCourseTitle = layout.findViewById<TextView>(R.id.tv_course_title)
        val llCouponDiscount = layout.findViewById<LinearLayout>(R.id.ll_coupon_discount)
        val ivIconCoupon = layout.findViewById<ImageView>(R.id.iv_icon_coupon)
        val tvCouponDiscount = layout.findViewById<TextView>(R.id.tv_coupon_discount)
        val ivCourseImage = layout.findViewById<ImageView>(R.id.iv_course_image)
        val tvDiscountedPrice = layout.findViewById<TextView>(R.id.tv_disc_price)
        val tvPrice = layout.findViewById<TextView>(R.id.tv_price)
        val tvDiscount = layout.findViewById<TextView>(R.id.tv_discount)
        val llPriceInfo = layout.findViewById<LinearLayout>(R.id.ll_price_info)
        val tvPurchaseCourse = layout.findViewById<TextView>(R.id.tv_purchase_course)

        val model = cards?.get(position)

        tvCourseTitle.text = model?.heading
        ImageLoader.loadImage(ivCourseImage, model?.imageUrl, R.drawable.course_placeholder)
        // Visibility is set from presence before binding, so a card without emblem1 hides the
        // whole coupon row instead of showing empty text.
        llCouponDiscount.visibility = (model?.emblem1 != null).toVisibleOrGone()
        model?.emblem1?.let { emblemModel ->
            tvCouponDiscount.text = emblemModel.text
            // Inside a shown coupon row, the icon has its own visibility check based on the
            // emblem's icon value.
            ivIconCoupon.visibility = (emblemModel.icon?.isNotEmpty()).toVisibleOrGone()
            ImageLoader.loadImage(ivIconCoupon, emblemModel.icon, R.drawable.ic_list)
            // Each color call passes the model's color string together with a resource color as
            // the alternative value.
            ImageLoader.setTextColor(tvCouponDiscount, emblemModel.color, ImageLoader.getColor(context, R.color.white))
            ImageLoader.setBackgroundColor(
                ErrorLogger.getDrawable(R.drawable.shape_rectangle_filled_orange_r2, context), llCouponDiscount, emblemModel.bgColor,
                ImageLoader.getColor(context, R.color.color_FC7C49)
            )
        }

        // The purchase button appears only when the card has a CTA, and its text and colors come
        // from that CTA.
        tvPurchaseCourse.visibility = (model?.cta != null).toVisibleOrGone()
        model?.cta?.let { ctaModel ->
            tvPurchaseCourse.text = ctaModel.text
            ImageLoader.setTextColor(tvPurchaseCourse, ctaModel.color, ImageLoader.getColor(context, R.color.white))
            ImageLoader.setBackgroundColor(
                ErrorLogger.getDrawable(R.drawable.shape_rectangle_filled_primary_r8, context),
                tvPurchaseCourse,
                ctaModel.bgColor,
                ImageLoader.getColor(context, R.color.colorPrimary)
            )
        }

        // emblem3, emblem4 and emblem5 fill the discounted price, the original price and the
        // discount badge in turn, and each view is hidden when its emblem is absent.
        tvDiscountedPrice.visibility = (model?.emblem3 != null).toVisibleOrGone()
        model?.emblem3?.let { emblemModel ->
            tvDiscountedPrice.text = emblemModel.text
            ImageLoader.setTextColor(tvDiscountedPrice, emblemModel.color, ImageLoader.getColor(context, R.color.colorPrimaryText))
        }

        tvPrice.visibility = (model?.emblem4 != null).toVisibleOrGone()
        model?.emblem4?.let { emblemModel ->
            StrikeThroughHelper.setStrikeThrough(emblemModel.isTextStrike.isYes(), tvPrice)
            tvPrice.text = emblemModel.text
            ImageLoader.setTextColor(tvPrice, emblemModel.color, ImageLoader.getColor(context, R.color.colorSecondaryText))
        }

        tvDiscount.visibility = (model?.emblem5 != null).toVisibleOrGone()
        model?.emblem5?.let { emblemModel ->
            tvDiscount.text = emblemModel.text
            ImageLoader.setTextColor(tvDiscount, emblemModel.color, ImageLoader.getColor(context, R.color.colorSecondaryText))
            // The badge background is restyled only when emblem5 gives a background color;
            // otherwise the layout's own background stays.
            if (emblemModel.bgColor.isNotEmpty()) {
                ImageLoader.setBackgroundColor(
                    ErrorLogger.getDrawable(R.drawable.shape_rectangle_filled_mild_green_r2, context), tvDiscount, emblemModel.bgColor,
                    ImageLoader.getColor(context, R.color.color_6FBA00)
                )
            }
        }

        // The tag list gets an adapter and a horizontal layout manager only when there is at least
        // one tag. With no tags, the RecyclerView is left without an adapter.
        if (model?.tagsArray != null && model.tagsArray!!.size > 0) {
            val tagsAdapter = CardTagsAdapter(model.tagsArray, CardType.PURCHASE_COURSE_DESIGN_CARD_NEW.value)
            tagsRecyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            tagsRecyclerView.adapter = tagsAdapter
        }

        // The listener captures model and position as they were when this page was built.
        layout.setOnClickListener { view ->
            try {
                val map = HashMap<String, Any>()
                model?.heading?.let { map["heading"] = it }
                model?.subHeading?.let { map["sub_heading"] = it }
                model?.imageUrl?.let { map["image_url"] = it }
                model?.text?.let { map["text"] = it }
                AnalyticsTracker.logCardClick(
                    context, position, sectionIndex, "info_4_card",
                    null, model?.cta?.deeplink, null, model?.title, sourceScreen, map
                )
            } catch (e: Exception) {
                ErrorLogger.logException(e)
            }

            model?.cta?.deeplink?.let {
                DeeplinkHandler.openDeeplink(context, it, null)
            }
            // Runs even when there is no deeplink. sourceId goes through its getter, so the
            // fallback name is sent when none was set.
            callback.onCardClicked(sourceId, CardType.PURCHASE_COURSE_DESIGN_CARD_NEW.name)
        }

        // Adding the page to the container and also returning it is what lets isViewFromObject
        // pair the two with ==.
        collection.addView(layout)
        return layout
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }
}
