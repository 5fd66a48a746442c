/*
 * Binds a nullable list of CardResponseModel entries to rows inflated from ItemCourseCardBinding,
 * one row per entry. onCreateViewHolder inflates a row, the holder's init installs a single click
 * listener, and bind fills the heading, a rounded thumbnail, four emblem slots, a nested
 * horizontal tag list and a divider from the model. A click first reports to CardActionCallback
 * with the value of getClickSource and the fixed card type name, then opens the card's deeplink if
 * it has one. clickSource is adapter-wide state read at click time, so setClickSource also affects
 * rows already on screen.
 */
package app.cards

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.constants.Constants
import app.constants.DeeplinkHandler
import app.constants.DrawableUtils
import app.constants.ImageLoader
import app.constants.StrikeThroughHelper
import app.extensions.isNotEmpty
import app.extensions.isYes
import app.extensions.toVisibleOrGone
import app.extensions.toVisibleOrInvisible
import app.callbacks.CardActionCallback
import co.classplus.app.data.model.wellenia.CardResponseModel
import co.rios.vmkev.R
import app.compat.ContextCompatUtils
import app.databinding.ItemCourseCardBinding

class CourseCardAdapter(
    private val mContext: Context,
    private val cards: ArrayList<CardResponseModel>?,
    private val adapterCallback: CardActionCallback
) : RecyclerView.Adapter<CourseCardAdapter.CourseCardViewHolder>() {
    private var clickSource: String? = null

    /**
     * A null list gives zero rows.
     */
    override fun getItemCount(): Int = cards?.size ?: 0

    override fun onBindViewHolder(holder: CourseCardViewHolder, position: Int) {
        holder.bind(cards?.get(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseCardViewHolder {
        val inflater = LayoutInflater.from(mContext)
        val binding = ItemCourseCardBinding.inflate(inflater, parent, false)
        return CourseCardViewHolder(binding)
    }

    fun setClickSource(clickSource: String?){
        this.clickSource = clickSource
    }

    /**
     * Both null and "" fall back to RECENTLY_ADDED_COURSE_DESIGN_CARD_NEW.name, while a non-empty
     * value such as "home" is returned unchanged.
     */
    fun getClickSource(): String{
        return if (clickSource.isNullOrEmpty())
            Constants.CardType.RECENTLY_ADDED_COURSE_DESIGN_CARD_NEW.name
        else
            clickSource.orEmpty()
    }

    inner class CourseCardViewHolder(private val binding: ItemCourseCardBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * The listener is set once per holder, not per bind, so it looks up the tapped card by the
         * holder's current position when the click happens.
         */
        init {
            binding.root.setOnClickListener {
                // The callback runs before any navigation, so a card without a deeplink still
                // reports its click.
                adapterCallback.onCardClick(getClickSource(), Constants.CardType.RECENTLY_ADDED_COURSE_DESIGN_CARD_NEW.name)
                cards?.get(absoluteAdapterPosition)?.deeplink?.let {
                    DeeplinkHandler.handleDeeplink(mContext, it, null)
                }
            }
        }

        fun bind(model: CardResponseModel?) {
            binding.tvHeading.text = model?.heading
            ImageLoader.loadRoundedImage(
                binding.ivThumbnail,
                model?.imageUrl,
                ContextCompatUtils.getDrawable(itemView.context, R.drawable.course_placeholder),
                4f
            )
            // Each emblem view is shown only when that emblem is present; when it is null its let
            // block is skipped, so old text stays in the view but is hidden.
            binding.llEmblem1.visibility = (model?.emblem1 != null).toVisibleOrGone()
            model?.emblem1?.let {
                binding.tvEmblem1.text = it.text

                // The icon's visibility follows the icon string's isNotEmpty result, separately
                // from the emblem text.
                binding.ivEmblem1Icon.visibility = it.icon?.isNotEmpty().toVisibleOrGone()

                ImageLoader.loadImage(binding.ivEmblem1Icon, it.icon, R.drawable.ic_list)
                ImageLoader.setTextColor(binding.tvEmblem1, it.color, ImageLoader.resolveColor(mContext, R.color.white))
                // The emblem1 background is tinted on every bind from bgColor, with an orange
                // resource color as the other argument; emblem5 below tints only when its bgColor
                // is non-empty.
                ImageLoader.tintDrawable(
                    DrawableUtils.resolveDrawable(R.drawable.shape_rectangle_filled_orange_r2,mContext),
                    binding.llEmblem1,
                    it.bgColor,
                    ImageLoader.resolveColor(mContext, R.color.color_FC7C49)
                )
            }
            binding.tvEmblem3.visibility = (model?.emblem3 != null).toVisibleOrGone()
            model?.emblem3?.let {
                binding.tvEmblem3.text = it.text
                ImageLoader.setTextColor(binding.tvEmblem3, it.color, ImageLoader.resolveColor(mContext, R.color.colorPrimaryText))
            }
            binding.tvPrice.visibility = (model?.emblem4 != null).toVisibleOrGone()
            model?.emblem4?.let {
                binding.tvPrice.text = it.text
                // isTextStrike, read through isYes, decides whether the price text is drawn struck
                // through.
                StrikeThroughHelper.setStrikeThrough(it.isTextStrike.isYes(), binding.tvPrice)
                ImageLoader.setTextColor(binding.tvPrice, it.color, ImageLoader.resolveColor(mContext, R.color.colorSecondaryText))
            }
            binding.tvEmblem5.visibility = (model?.emblem5 != null).toVisibleOrGone()
            model?.emblem5?.let {
                binding.tvEmblem5.text = it.text
                ImageLoader.setTextColor(binding.tvEmblem5, it.color, ImageLoader.resolveColor(mContext, R.color.colorSecondaryText))
                // Skipping the tint when bgColor is empty leaves tvEmblem5 with whatever
                // background the layout or an earlier bind gave it.
                if (it.bgColor.isNotEmpty()){
                    ImageLoader.tintDrawable(
                        DrawableUtils.resolveDrawable(R.drawable.shape_rectangle_filled_mild_green_r2,mContext),
                        binding.tvEmblem5,
                        it.bgColor,
                        ImageLoader.resolveColor(mContext, R.color.color_6FBA00)
                    )
                }
            }

            // Elvis binds tighter than >, so a null array counts as 0 and, like an empty one,
            // clears the nested adapter so a recycled row shows no old tags.
            if (model?.tagsArray?.size  ?: 0 > 0){
                // A new layout manager and CardTagsAdapter are created on each bind that has tags,
                // and the adapter gets the card type's value rather than its name.
                binding.rvTags.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
                binding.rvTags.adapter = CardTagsAdapter(model?.tagsArray,Constants.CardType.RECENTLY_ADDED_COURSE_DESIGN_CARD_NEW.value)
            } else binding.rvTags.adapter = null

            // The last card has no divider below it
            binding.divider.visibility =
                (absoluteAdapterPosition != cards?.size?.minus(1)).toVisibleOrInvisible()

        }
    }
}
