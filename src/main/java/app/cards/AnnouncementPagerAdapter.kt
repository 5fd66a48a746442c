/*
 * Builds one swipeable announcement page for each entry in cards, following the pager contract:
 * instantiateItem inflates a binding, fills it and adds its root view to the container, and
 * destroyItem removes that same view. Each piece of the card (thumbnail, three emblems,
 * description and its icon) is shown or hidden according to whether its field has content, then
 * filled with text, images and colors that fall back to fixed resource colors. Tapping a page runs
 * onCardClicked, which first records an analytics event and then opens the card's call-to-action
 * deeplink if it has one.
 */
package app.cards

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.constants.DateUtils2
import app.constants.DeeplinkHandler
import app.constants.ErrorLogger
import app.constants.ImageLoader
import co.classplus.app.data.model.wellenia.CardResponseModel
import co.rios.vmkev.R
import app.analytics.AnalyticsTracker
import app.base.BasePagerAdapter
import app.extensions.isNotEmpty
import app.extensions.isTrue
import app.extensions.toVisibleOrGone
import app.databinding.AnnouncementCardBinding

class AnnouncementPagerAdapter(
    private val context: Context,
    private val cards: ArrayList<CardResponseModel>?,
    private val sourceName: String?,
    private val sourceIndex: Int
) : BasePagerAdapter() {

    var pageSource: String? = null

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    override fun getCount(): Int {
        // A null card list counts as zero pages, so the pager never asks for a page.
        return cards?.size ?: 0
    }

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(context)
        // The view is not attached here because it is added explicitly before returning; attaching
        // it twice would fail.
        val templateBinding = AnnouncementCardBinding.inflate(inflater, collection, false)
        val card = cards?.get(position)

        // Only a null URL hides the thumbnail; any non-null string, even an empty one, keeps it
        // visible.
        templateBinding.thumbnail.visibility = (card?.imageUrl != null).toVisibleOrGone()
        ImageLoader.loadImage(templateBinding.thumbnail, card?.imageUrl)

        templateBinding.emblem1Text.visibility = isNotEmpty(card?.emblem1?.text).isTrue().toVisibleOrGone()
        templateBinding.emblem1Text.text = card?.emblem1?.text

        // The card's own color is passed first and black is passed as the default argument.
        ImageLoader.setTextColor(
            templateBinding.emblem1Text, card?.emblem1?.color,
            ImageLoader.getColor(context, R.color.black)
        )

        templateBinding.descriptionIcon.visibility = isNotEmpty(card?.descriptionIcon).isTrue().toVisibleOrGone()
        // The quotes drawable is passed as the placeholder for the description icon.
        ImageLoader.loadImageWithPlaceholder(
            templateBinding.descriptionIcon,
            card?.descriptionIcon,
            R.drawable.ic_quotes_icon
        )

        templateBinding.description.visibility = isNotEmpty(card?.description).isTrue().toVisibleOrGone()
        templateBinding.description.text = card?.description
        ImageLoader.setTextColor(
            templateBinding.description, card?.descriptionColor,
            ImageLoader.getColor(context, R.color.black)
        )

        templateBinding.emblem2Icon.visibility = isNotEmpty(card?.emblem2?.icon).isTrue().toVisibleOrGone()
        ImageLoader.loadImageWithPlaceholder(
            templateBinding.emblem2Icon,
            card?.emblem2?.icon,
            R.drawable.ic_clock
        )

        // Visibility follows the emblem text even when an epoch replaces that text below, so a
        // date is displayed only if the text field also has content.
        templateBinding.emblem2Text.visibility = isNotEmpty(card?.emblem2?.text).isTrue().toVisibleOrGone()
        // A set epoch is shown formatted, otherwise the plain emblem text
        val epoch = card?.emblem2?.epoch1
        // Both null and -1 count as "no epoch": for example epoch1 = -1L shows emblem2.text, while
        // any other value is formatted with DATE_FORMAT.
        val ts = if (epoch == null || epoch == -1L) card?.emblem2?.text
        else DateUtils2.formatTimestamp(epoch, DateUtils2.DATE_FORMAT).toString()
        templateBinding.emblem2Text.text = ts
        ImageLoader.setTextColor(
            templateBinding.emblem2Text,
            card?.emblem2?.color,
            ImageLoader.getColor(context, R.color.color_B3333333)
        )

        templateBinding.emblem3Text.visibility = isNotEmpty(card?.emblem3?.text).isTrue().toVisibleOrGone()
        templateBinding.emblem3Text.text = card?.emblem3?.text
        ImageLoader.setTextColor(
            templateBinding.emblem3Text, card?.emblem3?.color,
            ImageLoader.getColor(context, R.color.color_B3333333)
        )

        // The listener captures this page's card and position, so each page reports its own data.
        templateBinding.root.setOnClickListener { view: View ->
            onCardClicked(card, position, view)
        }

        // The root view is both added and returned, so the returned object is the page view that
        // isViewFromObject compares and destroyItem removes.
        collection.addView(templateBinding.root)
        return templateBinding.root
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }


    /**
     * Only non-null heading, image URL and description go into the event map; sourceName is passed
     * as the cache key while the sourceName argument itself stays null.
     */
    private fun onCardClicked(card: CardResponseModel?, position: Int, view: View?) {
        try {
            val valueMap = HashMap<String, Any>()
            card?.heading?.let { valueMap["heading"] = it }
            card?.imageUrl?.let { valueMap["image_url"] = it }
            card?.description?.let { valueMap["description"] = it }

            AnalyticsTracker.trackCardClick(
                context, position,
                sourceIndex, "carousel_cards_with_text_4_announcement_card", trackingSource = null,
                deeplink = null, sourceName = null, cardTitle = card?.title, cacheKey = sourceName, eventValues = valueMap
            )
        } catch (e: Exception) {
            // Any failure while building or sending the event is logged and swallowed, so
            // navigation below still happens.
            ErrorLogger.logException(e)
        }

        // Without a call-to-action or deeplink the tap records the event and does nothing else.
        card?.cta?.deeplink?.run {
            DeeplinkHandler.openDeeplink(context, this, null)
        }
    }
}
