/*
 * Binds a nullable list of CarouselCardItemNew entries to item_featured_courses_new rows.
 * FeaturedCourseViewHolder looks up its child views once by id; onBindViewHolder then fills the
 * title, the thumbnail, optional centre and heading icons, an optional left tag label and three
 * emblem slots through bindEmblem. Each optional part is explicitly shown or hidden on every bind,
 * so a recycled row does not keep a previous card's state. Click listeners are installed once per
 * holder and find the card by its current position: the row opens the card deeplink, the third
 * emblem opens its own deeplink with a click source built from sourceName and cacheKey, and the
 * heading icon opens headingIconDeeplink.
 */
package app.cards

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.constants.DeeplinkHandler
import app.constants.DrawableUtils
import app.constants.ImageLoader
import co.classplus.app.data.model.wellenia.EmblemModel
import co.classplus.app.data.model.wellenia.carouselFeaturedNew.CarouselCardItemNew
import co.rios.vmkev.R

class FeaturedCoursesAdapter(
    private val mContext: Context,
    private val cards: ArrayList<CarouselCardItemNew>?,
    private val cacheKey: String,
    private val sourceName: String?,
) :
    RecyclerView.Adapter<FeaturedCoursesAdapter.FeaturedCourseViewHolder>() {

    /**
     * Created once from the adapter's context and reused for every inflated row.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(mContext)
    private var clickSource: String? = null

    /**
     * A null list gives zero rows.
     */
    override fun getItemCount(): Int = cards?.size ?: 0

    override fun onBindViewHolder(holder: FeaturedCourseViewHolder, position: Int) {
        val item = cards?.get(position)

        // A null heading becomes "", so a recycled row's old title is cleared.
        holder.title.text = item?.heading.orEmpty()

        ImageLoader.loadImage(holder.thumbnail, item?.imgUrl, R.drawable.course_placeholder)

        // TextUtils.isEmpty is true for both null and "", so either one hides the centre icon.
        if (!TextUtils.isEmpty(item?.iconUrl)) {
            holder.centerThumb.visibility = View.VISIBLE
            ImageLoader.loadIcon(holder.centerThumb, item?.iconUrl)
        } else {
            holder.centerThumb.visibility = View.GONE
        }

        // Setting the heading icon
        if (!TextUtils.isEmpty(item?.headingIconUrl)) {
            // Shown only when there is a heading icon URL; its click listener is set in the
            // holder.
            holder.titleIcon.visibility = View.VISIBLE
            ImageLoader.loadIcon(holder.titleIcon, item?.headingIconUrl)
        } else {
            holder.titleIcon.visibility = View.GONE
        }

        // The label needs both a tag and a tag heading; a tag without a heading and a missing tag
        // both hide the container.
        item?.tag?.let { tag ->
            if (tag.heading != null) {
                val drawable =
                    DrawableUtils.getDrawable(R.drawable.bg_left_label_triangle, mContext)
                // The triangle is tinted from the tag's bgTriangleColor, with #FF5454 passed as
                // the alternative, the same red passed for the text background below.
                ImageLoader.tintDrawable(
                    drawable,
                    holder.leftLabelTriangle,
                    tag.bgTriangleColor,
                    "#FF5454"
                )
                holder.leftLabelContainer.visibility = View.VISIBLE
                holder.leftLabelText.text = tag.heading
                // White is passed as the alternative to the tag's text color.
                ImageLoader.setTextColor(holder.leftLabelText, tag.color, "#ffffff")
                ImageLoader.setTextBackgroundColor(holder.leftLabelText, tag.bgColor, "#FF5454")
            } else {
                holder.leftLabelContainer.visibility = View.GONE
            }
        } ?: run {
            holder.leftLabelContainer.visibility = View.GONE
        }

        // All three slots follow the same rules; only the third has a click listener of its own.
        bindEmblem(item?.emblem1, holder.label1Icon, holder.label1Text, holder.labelContainer1)
        bindEmblem(item?.emblem2, holder.label2Icon, holder.label2Text, holder.labelContainer2)
        bindEmblem(item?.emblem3, holder.label3Icon, holder.label3Text, holder.labelContainer3)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): FeaturedCoursesAdapter.FeaturedCourseViewHolder {
        val view = inflater.inflate(R.layout.item_featured_courses_new, parent, false)
        return FeaturedCourseViewHolder(view)
    }

    fun setClickSource(clickSource: String?) {
        this.clickSource = clickSource
    }

    /**
     * A non-null emblem always shows ll, then text and icon are decided separately, so a visible
     * slot may hold only an icon, only text, or neither; a null emblem hides ll entirely.
     */
    fun bindEmblem(
        emblem: EmblemModel?,
        iv: ImageView,
        tv: TextView,
        ll: LinearLayout
    ) {
        emblem?.let {
            ll.visibility = View.VISIBLE
            if (!TextUtils.isEmpty(emblem.text)) {
                tv.visibility = View.VISIBLE
                tv.text = emblem.text
                ImageLoader.setTextColor(tv, emblem.color, "#333333")
                // Recolors the container's existing background drawable with Color.parseColor of
                // bgColor, or white when bgColor is null; because this runs only when there is
                // text, an icon-only emblem keeps whatever color the drawable already has.
                ImageLoader.setDrawableColor(
                    ll.background,
                    Color.parseColor(emblem.bgColor ?: "#FFFFFF")
                )
            } else {
                tv.visibility = View.GONE
            }
            if (!TextUtils.isEmpty(emblem.icon)) {
                iv.visibility = View.VISIBLE
                // null is passed as the placeholder for emblem icons.
                ImageLoader.loadImage(iv, emblem.icon, null)
            } else {
                iv.visibility = View.GONE
            }
        } ?: kotlin.run {
            ll.visibility = View.GONE
        }
    }

    /**
     * Each view is found once when the holder is created, and onBindViewHolder reuses these
     * references for every card bound into it.
     */
    inner class FeaturedCourseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.tv_heading)
        val leftLabelText: TextView = itemView.findViewById(R.id.tv_left_label)
        val leftLabelTriangle: ImageView = itemView.findViewById(R.id.iv_left_label_triangle)
        val leftLabelContainer: LinearLayout = itemView.findViewById(R.id.ll_left_label)
        val thumbnail: ImageView = itemView.findViewById(R.id.iv_thumbnail)
        val titleIcon: ImageView = itemView.findViewById(R.id.iv_title_icon)
        var centerThumb: ImageView = itemView.findViewById(R.id.iv_center_thumb)
        val labelContainer1: LinearLayout = itemView.findViewById(R.id.ll_label_container1)
        val label1Icon: ImageView = itemView.findViewById(R.id.iv_label_1)
        val label1Text: TextView = itemView.findViewById(R.id.tv_label_1)
        val labelContainer2: LinearLayout = itemView.findViewById(R.id.ll_label_container2)
        val label2Icon: ImageView = itemView.findViewById(R.id.iv_label_2)
        val label2Text: TextView = itemView.findViewById(R.id.tv_label_2)
        val labelContainer3: LinearLayout = itemView.findViewById(R.id.ll_label_container3)
        val label3Icon: ImageView = itemView.findViewById(R.id.iv_label_3)
        val label3Text: TextView = itemView.findViewById(R.id.tv_label_3)

        init {
            itemView.setOnClickListener {
                // getOrNull returns null for RecyclerView.NO_POSITION (-1) or any position past
                // the end of the list, so such a click does nothing.
                cards?.getOrNull(absoluteAdapterPosition)?.deeplink?.let {
                    DeeplinkHandler.handleDeeplink(mContext, it, null)
                }
            }
            // Because this container handles its own clicks, a tap on it opens the emblem's
            // deeplink instead of the card's.
            labelContainer3.setOnClickListener {
                cards?.getOrNull(absoluteAdapterPosition)?.emblem3?.deeplink?.let {
                    // The click source is set on the deeplink object just before it is handled, so
                    // the handler receives it with the link.
                    it.clickSource = ImageLoader.buildClickSource(sourceName,cacheKey)
                    DeeplinkHandler.handleDeeplink(mContext, it)
                }
            }
            // A tap on the heading icon likewise opens headingIconDeeplink instead of the card
            // deeplink; if that deeplink is null, nothing happens.
            titleIcon.setOnClickListener {
                cards?.getOrNull(absoluteAdapterPosition)?.headingIconDeeplink?.let {
                    DeeplinkHandler.handleDeeplink(mContext, it)
                }
            }
        }
    }
}
