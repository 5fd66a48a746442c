/*
 * Builds ViewPager pages that each show one of three card variants, chosen by comparing the
 * schedule model's timestamps with the current time. instantiateItem picks the card, tells the
 * callback which side of timeStamp1 was reached, and lets bindCard fill emblems, headings, the
 * footer date range and the CTA. It then sets up the share button and an emblem4 label that is
 * gated by the data manager's display flag. Each page's root view is both added to the pager and
 * returned as its key, which isViewFromObject compares by equality and destroyItem removes.
 */
package app.cards

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import app.callbacks.CardActionCallback
import app.constants.AccessModes
import app.constants.DateUtils2
import app.constants.DeeplinkHandler
import app.constants.ImageLoader
import app.databinding.ItemYourScheduleBinding
import app.extensions.dpToPx
import app.extensions.isNotEmpty
import app.extensions.isYes
import app.extensions.toVisibleOrGone
import co.classplus.app.data.model.wellenia.CardResponseModel
import co.classplus.app.data.model.wellenia.revampModels.ItemYourScheduleCardsDataModel
import co.rios.vmkev.R
import java.util.Calendar

class ScheduleCardPagerAdapter(
    private val context: Context,
    private val items: ArrayList<ItemYourScheduleCardsDataModel>?,
    private val callback: CardActionCallback,
) : PagerAdapter() {

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    override fun getCount(): Int {
        return items?.size ?: 0
    }

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(context)
        // attachToRoot is false because the root is added to the collection explicitly at the end
        // of this method.
        val binding = ItemYourScheduleBinding.inflate(inflater, collection, false)
        val model = items?.get(position)

        model?.let { model ->

            for (timeStamp1: Long? in listOf(model.timeStamp1)) {

                if (timeStamp1 == null)
                    continue

                // The current time is read once so that both differences use the same instant.
                val now = Calendar.getInstance().timeInMillis
                val timeDiff1: Long = timeStamp1 - now
                val timeDiff2: Long? = model.timeStamp2?.let { it - now }

                // For example, timeStamp1 = now + 60000 gives a positive diff1 and the before
                // card. If timeStamp1 is past and timeStamp2 is null or future, afterTimeStamp1 is
                // used; if both are past, afterTimeStamp2 is used. A difference of exactly 0
                // matches no branch, so no card is bound.
                if (timeDiff1 > 0) {
                    val card: CardResponseModel = model.beforeTimeStamp1 ?: break
                    callback.onCardTimeReached(timestamp = timeStamp1, isBeforeTimeReached = true)
                    bindCard(binding, card, true)

                } else if (timeDiff1 < 0
                    && ((timeDiff2 == null) || (timeDiff2 > 0))) {
                    val card: CardResponseModel = model.afterTimeStamp1 ?: break
                    callback.onCardTimeReached(timestamp = timeStamp1, isBeforeTimeReached = false)
                    bindCard(binding, card, false)

                } else if (timeDiff1 < 0 && (timeDiff2 != null && timeDiff2 < 0)) {
                    val card: CardResponseModel = model.afterTimeStamp2 ?: break
                    // This branch also reports timeStamp1, not timeStamp2, with
                    // isBeforeTimeReached false.
                    callback.onCardTimeReached(timestamp = timeStamp1, isBeforeTimeReached = false)
                    bindCard(binding, card, false)
                }
                return@let
            }
            // No usable timestamp or no matching card: fall back to the "before" card
            val card: CardResponseModel = model.beforeTimeStamp1 ?: return@let

            bindCard(binding, card, true)

        }
        // These lines sit outside the let, so a null model leaves both emblem4 and share hidden.
        binding.tvEmblem4.visibility = (model?.emblem4 != null).toVisibleOrGone()
        binding.btnShare.visibility = isNotEmpty(model?.shareLink).toVisibleOrGone()

        binding.btnShare.setOnClickListener { onShareClick(binding, model, it) }

        // This reads tvCta's visibility, which bindCard has already set, so emblem4 shows only
        // when the flag is yes and no CTA is visible.
        model?.emblem4?.let { emblem4 ->
            if (callback.getDataManager()?.getDisplayFlag().isYes()) {
                binding.tvEmblem4.apply {
                    visibility = (binding.tvCta.visibility != View.VISIBLE).toVisibleOrGone()
                    text = emblem4.text
                    ImageLoader.setTextColor(view = this, color = emblem4.color,
                        default = ImageLoader.getColorRes(this@ScheduleCardPagerAdapter.context, R.color.black))
                }

                // The emblem icon is drawn at the text start, with a user vector as the fallback
                // drawable and a 14 dp size.
                ImageLoader.loadDrawableStart(binding.tvEmblem4, emblem4.icon,
                    ContextCompat.getDrawable(context, R.drawable.ic_user_vector), dpToPx(14, context))
            }
        }

        collection.addView(binding.root)
        return binding.root
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    fun onCtaClick(card: CardResponseModel, view: View) {
        card.cta?.deeplink?.let {
            DeeplinkHandler.openDeeplink(context, it, null)
        }
    }

    fun onDeeplinkClick(card: CardResponseModel, view: View) {
        card.deeplink?.let {
            DeeplinkHandler.openDeeplink(context, it, null)
        }
    }

    fun onShareClick(binding: ItemYourScheduleBinding, schedule: ItemYourScheduleCardsDataModel?, view: View) {
        AccessModes.getInstance().share(context = binding.root.context, shareLink = schedule?.shareLink)
    }

    fun bindCard(binding: ItemYourScheduleBinding, card: CardResponseModel, isBefore: Boolean) {
        // Each emblem image is visible only when its emblem exists, and its icon loads with a
        // rounded white placeholder.
        binding.imgEmblem1.visibility = (card.emblem1 != null).toVisibleOrGone()

        if (card.emblem1 != null) {
            ImageLoader.loadImage(binding.imgEmblem1, card.emblem1?.icon, R.drawable.bg_rounded_white)
        }

        binding.imgEmblem2.visibility = (card.emblem2 != null).toVisibleOrGone()

        if (card.emblem2 != null) {
            ImageLoader.loadImage(binding.imgEmblem2, card.emblem2?.icon, R.drawable.bg_rounded_white)
        }

        binding.imgEmblem3.visibility = (card.emblem3 != null).toVisibleOrGone()

        if (card.emblem3 != null) {
            ImageLoader.loadImage(binding.imgEmblem3, card.emblem3?.icon, R.drawable.bg_rounded_white)
        }


        binding.apply {
            tvHeading.visibility = isNotEmpty(card.heading).toVisibleOrGone()
            tvHeading.text = card.heading

            tvSubheading.visibility = isNotEmpty(card.subHeading).toVisibleOrGone()
            tvSubheading.text = card.subHeading

            ImageLoader.loadDrawableStart(tvFooter, card.footer?.icon, ContextCompat.getDrawable(context, R.drawable.ic_clock_time),
                dpToPx(14, context))
            // Visibility follows footer.heading even when the text below is built from epochs.
            tvFooter.visibility = isNotEmpty(card.footer?.heading).toVisibleOrGone()

            var startDate = ""
            var startTime = ""
            var endTime = ""

            val startEpoch: Long? = card.footer?.epoch1
            val endEpoch: Long? = card.footer?.epoch2

            // An epoch of -1 is treated like null. With both epochs on the same day (dates D,
            // times T1 and T2), the result is "D, T1 - T2"; on different days the end becomes " -
            // D2, T2".
            if (startEpoch != null && startEpoch != -1L) {
                startDate = DateUtils2.formatEpoch(startEpoch, DateUtils2.DATE_FORMAT) + ", "
                startTime = startDate + DateUtils2.formatEpoch(startEpoch, DateUtils2.TIME_FORMAT)
            }

            // The end date is only shown when it differs from the start date
            if (endEpoch != null && endEpoch != -1L) {
                val endDate = DateUtils2.formatEpoch(endEpoch, DateUtils2.DATE_FORMAT) + ", "
                endTime =
                    ((if (isNotEmpty(startTime.trim()))
                        " - " else "") + if (startDate.equals(endDate, true))
                        "" else endDate) + DateUtils2.formatEpoch(endEpoch, DateUtils2.TIME_FORMAT)
            }

            // Without a start epoch the heading is shown and any end epoch is ignored; trim drops
            // leading and trailing spaces.
            tvFooter.text = if (startEpoch != null && startEpoch != -1L) ((card.footer?.text1 ?: "") + startTime + endTime).trim()
            else card.footer?.heading

            tvCta.visibility = (card.cta != null).toVisibleOrGone()
            tvCta.text = card.cta?.text
            tvCta.setOnClickListener { onCtaClick(card, it) }

            clickArea.setOnClickListener { onDeeplinkClick(card, it) }
        }

        // This must follow the tvCta visibility line above, because it overrides it for before
        // cards when the display flag is yes.
        if (isBefore && callback.getDataManager()?.getDisplayFlag().isYes()) {
            binding.tvCta.visibility = View.GONE
        }
    }
}
