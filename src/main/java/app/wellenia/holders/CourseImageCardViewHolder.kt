/*
 * Fills one course card from a CardResponseModel: heading, image, several emblem slots, a price
 * line, a CTA button and a horizontal tag list. bindCard sets each optional view's visibility from
 * whether its part of the model exists, then fills it only when it does. It also replaces the root
 * click listener on every bind. A click goes to onCardClick, which records an analytics event,
 * opens the CTA deeplink when there is one, and then always notifies the adapter callback with
 * source.
 */
package app.wellenia.holders

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.cards.CardTagsAdapter
import app.constants.Constants
import app.constants.DeeplinkHandler
import app.constants.ErrorLogger
import app.constants.ImageLoader
import app.constants.StrikeThroughHelper
import app.databinding.CourseImageCardBinding
import app.callbacks.CardActionCallback
import app.extensions.isNotEmpty
import app.extensions.isYes
import app.extensions.toVisibleOrGone
import app.extensions.toVisibleOrInvisible
import co.classplus.app.data.model.wellenia.CardResponseModel
import co.rios.vmkev.R

/**
 * cacheKey is reported as the card source in every click event, and adapterCallback receives
 * exactly one onCardAction call per click.
 */
class CourseImageCardViewHolder(
    val binding: CourseImageCardBinding,
    private val adapterCallback: CardActionCallback,
    private val cacheKey: String?
) : RecyclerView.ViewHolder(binding.root) {
    fun bindCard(cardResponseModel: CardResponseModel) {

        binding.tvHeading.text = cardResponseModel.heading

        ImageLoader.loadImage(
            binding.ivImage,
            cardResponseModel.imageUrl,
            R.drawable.course_placeholder
        )

        // Visibility is set on every bind, whether emblem is null or not, so a recycled holder
        // does not keep showing the previous card's emblem.
        val emblem = cardResponseModel.emblem
        binding.emblemContainer.visibility =
            toVisibleOrInvisible(emblem != null)
        emblem?.let {
            binding.tvEmblem.text = it.text
            ImageLoader.setTextColor(binding.tvEmblem,it.color, ImageLoader.getColor(binding.root.context,R.color.white))
            // When icon is empty the icon view is hidden and nothing is loaded. A non-empty icon
            // is loaded with the outline shape as its placeholder.
            binding.ivEmblemIcon.visibility = toVisibleOrGone(isNotEmpty(it.icon))
            if(isNotEmpty(it.icon)){
                ImageLoader.loadImage(binding.ivEmblemIcon,it.icon,R.drawable.shape_rectangle_gray_outline_white_filled_r4)
            }
            binding.tvEmblemValue.visibility = toVisibleOrGone(isNotEmpty(it.value))
            // The text is assigned even when value is empty; in that case the view is already
            // hidden by the line above.
            binding.tvEmblemValue.text = it.value
            // Tints the container's outline shape with bgColor, falling back to white. The CTA and
            // emblem4 below follow the same text-colour and tint pattern, each with its own shape
            // and fallback colour.
            ImageLoader.setBackgroundTint(ErrorLogger.getDrawable(R.drawable.shape_rectangle_gray_outline_white_filled_r4,binding.root.context),binding.emblemContainer,it.bgColor, ImageLoader.getColor(binding.root.context,R.color.white))

        }

        binding.tvCta.visibility = toVisibleOrInvisible(cardResponseModel.cta != null)
        cardResponseModel.cta?.let {
            binding.tvCta.text = it.text
            ImageLoader.setTextColor(binding.tvCta,it.color, ImageLoader.getColor(binding.root.context,R.color.white))
            ImageLoader.setBackgroundTint(ErrorLogger.getDrawable(R.drawable.shape_rectangle_filled_primary_r8,binding.root.context),binding.tvCta,it.bgColor, ImageLoader.getColor(binding.root.context,R.color.colorPrimary))
        }
        binding.tvEmblem2.visibility = toVisibleOrInvisible(cardResponseModel.emblem2 != null)
        cardResponseModel.emblem2?.let {
            binding.tvEmblem2.text = it.text
            ImageLoader.setTextColor(binding.tvEmblem2,it.color, ImageLoader.getColor(binding.root.context,R.color.colorPrimaryText))

        }

        // The price line depends on emblem3. isTextStrike, read through isYes, picks the
        // strike-through state for each bind in which emblem3 is present.
        binding.tvPrice.visibility = toVisibleOrInvisible(cardResponseModel.emblem3!= null)
        cardResponseModel.emblem3?.let {
            StrikeThroughHelper.setStrikeThrough(
                isYes(it.isTextStrike),
                binding.tvPrice
            )
            binding.tvPrice.text = it.text
            ImageLoader.setTextColor(binding.tvPrice,it.color, ImageLoader.getColor(binding.root.context,R.color.colorSecondaryText))
        }

        binding.tvEmblem4.visibility = toVisibleOrInvisible(cardResponseModel.emblem4!= null)
        cardResponseModel.emblem4?.let {
            binding.tvEmblem4.text = it.text
            ImageLoader.setTextColor(binding.tvEmblem4,it.color, ImageLoader.getColor(binding.root.context,R.color.colorSecondaryText))
            // Unlike the emblem and CTA, emblem4 is tinted only when bgColor is non-empty. The
            // green shape and the color_6FBA00 fallback apply only in that case.
            if(isNotEmpty(it.bgColor)) {
                ImageLoader.setBackgroundTint(
                    ErrorLogger.getDrawable(R.drawable.shape_rectangle_filled_mild_green_r2, binding.root.context),
                    binding.tvEmblem4,
                    it.bgColor,
                    ImageLoader.getColor(binding.root.context, R.color.color_6FBA00)
                )
            }
        }


        binding.emblem1Container.visibility = toVisibleOrInvisible(cardResponseModel.emblem1 != null)
        cardResponseModel.emblem1?.let {
            binding.tvEmblem1.text = it.text
            ImageLoader.setTextColor(binding.tvEmblem1,it.color, ImageLoader.getColor(binding.root.context,R.color.color_FC7C49))
        }
        // The icon loads only when both emblem1 and its icon are non-null, and it is passed no
        // placeholder.
        cardResponseModel.emblem1?.icon?.let { ImageLoader.loadImage(binding.ivEmblem1Icon, it,null) }

        // Clearing the adapter first means a card with a null or empty tagsArray shows no tags
        // left over from an earlier bind. A layout manager and a new CardTagsAdapter are created
        // only for a non-empty list.
        binding.rvTags.adapter = null
        cardResponseModel.tagsArray?.let {
            if (it.size > 0) {
                binding.rvTags.layoutManager = LinearLayoutManager(binding.root.context, LinearLayoutManager.HORIZONTAL, false)
                val cardTagsAdapter = CardTagsAdapter(cardResponseModel.tagsArray, Constants.CardType.COURSE_IMAGE_CAROUSEL_V2.value)
                binding.rvTags.adapter = cardTagsAdapter
            }
        }
        // The listener is replaced on each bind, so the lambda holds this bind's model rather than
        // the model from an earlier use of the holder.
        binding.root.setOnClickListener { onCardClick(cardResponseModel, this@CourseImageCardViewHolder, it) }

    }

    // Falls back to the card type name when no source has been set
    var source: String? = null
        get() = if (field.isNullOrEmpty()) {
            // Example: a source of null or "" reads back as "COURSE_IMAGE_CAROUSEL_V2", and any
            // other value is returned unchanged.
            Constants.CardType.COURSE_IMAGE_CAROUSEL_V2.name
        } else field

    private fun onCardClick(
        cardResponseModel: CardResponseModel,
        viewHolder: CourseImageCardViewHolder,
        view: View?
    ) {
        // The analytics call is wrapped so that an exception while building or sending the event
        // is only logged. The deeplink and the callback below still run.
        try {
            val extraMap = HashMap<String, Any>()
            // heading and subHeading are added only when they are non-null, so the extra map can
            // be empty.
            cardResponseModel.heading?.let { extraMap["heading"] = it }
            cardResponseModel.subHeading?.let { extraMap["sub_heading"] = it }
            // absoluteAdapterPosition can be RecyclerView.NO_POSITION (-1) when the holder no
            // longer has a position, and that value is reported as is.
            AnalyticsTracker.trackCardClick(
                context = viewHolder.binding.root.context,
                moduleType = -1,
                itemPosition = viewHolder.absoluteAdapterPosition,
                itemName = "course_image_carousel_v2_card",
                cta = cardResponseModel.cta,
                deeplinkUrl = cardResponseModel.emblem?.deeplink,
                subTitle = null,
                title = cardResponseModel.title,
                cardSrc = viewHolder.cacheKey,
                extraDataMap = extraMap
            )
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
        // The deeplink is opened before the callback runs.
        cardResponseModel.cta?.deeplink?.let {
            DeeplinkHandler.openDeeplink(viewHolder.binding.root.context, it,null)
        }
        // Always fires, even with no CTA deeplink, passing the fallback source and the
        // COURSE_IMAGE_CAROUSEL_V2 type name.
        adapterCallback.onCardAction(source, Constants.CardType.COURSE_IMAGE_CAROUSEL_V2.name)

    }
}
