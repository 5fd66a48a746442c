/*
 * Builds the pages of a swipeable carousel. Each page shows a card's heading and subheading, a
 * footer with either date-times or plain text, an optional second footer and up to two corner
 * emblems. instantiateItem inflates a fresh layout, binds it from the card at that position,
 * attaches a click handler and adds the view to the container. It returns that same view as the
 * page key, which is why isViewFromObject compares by identity. Clicks are reported to analytics
 * before the card's deeplink is opened.
 */
package app.cards

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import co.classplus.app.data.model.wellenia.CardResponseModel
import co.rios.vmkev.R
import app.analytics.AnalyticsTracker
import app.base.BasePagerAdapter
import app.constants.DeeplinkHandler
import app.constants.DateUtils2
import app.constants.ErrorLogger
import app.constants.ImageLoader

class CarouselPagerAdapter(private val context: Context, private val cards: ArrayList<CardResponseModel>?, private val analyticsSource:String?, private val sectionIndex: Int) :
    BasePagerAdapter() {
    private var screenName: String? = null
    override fun getCount(): Int {
        return cards?.size ?: 0
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(context)
        val layout = inflater.inflate(
            R.layout.item_assignment_status, collection, false
        ) as ViewGroup

        // Every later read uses safe calls, so a null card leaves the page's fields empty instead
        // of throwing.
        val card = cards?.get(position)
        // A drawable is fetched separately for each emblem and passed to the background-colour
        // call below.
        val bg1 = ErrorLogger.getDrawable(R.drawable.shape_rectangle_filled_white_outline_gray_r17,context)
        val bg2 = ErrorLogger.getDrawable(R.drawable.shape_rectangle_filled_white_outline_gray_r17,context)
        val headingTv : TextView = layout.findViewById(R.id.tv_heading)
        val subHeadingTv : TextView = layout.findViewById(R.id.tv_subheading)
        val tvEmblemLCorner : TextView = layout.findViewById(R.id.tvEmblem1)
        val imageIcon1 : ImageView = layout.findViewById(R.id.image)
        val tvEmblemRCorner : TextView = layout.findViewById(R.id.tvEmblem2)
        val dateTimeTv : TextView = layout.findViewById(R.id.tv_dateTime)
        val footer2HeadingTv : TextView = layout.findViewById(R.id.tv_heading2)
        val icon2 : ImageView = layout.findViewById(R.id.image2)

        headingTv.text = card?.heading
        subHeadingTv.text = card?.subHeading

        // Without any timestamp the footer shows its plain heading
        if(card?.footer1?.epoch1 == null && card?.footer1?.epoch2 == null){
            dateTimeTv.text = card?.footer1?.heading
        }else{
            // card is known to be non-null here: when card is null, both epoch checks above are
            // null, so the plain-heading branch is taken.
            setDateTimeText(dateTimeTv, card.footer1?.txt, card.footer1?.epoch1, card.footer1?.epoch2)
        }

        ImageLoader.loadImage(imageIcon1, card?.footer1?.icon, null)

        // The second footer icon shows only when the footer has a non-empty heading; when the icon
        // is hidden, the heading view keeps the layout's own text.
        if(!card?.footer2?.heading.isNullOrEmpty()){
            icon2.visibility=View.VISIBLE
            ImageLoader.loadImage(icon2, card?.footer2?.icon, null)
            footer2HeadingTv.text = card?.footer2?.heading
        }else{
            icon2.visibility=View.GONE
        }


        // The left emblem shows only when it has text. Its background is recoloured only when a
        // background colour is given, and #F5A623 is passed to the helper as the fallback.
        if(!card?.emblem1?.text.isNullOrEmpty()){
            tvEmblemLCorner.visibility=View.VISIBLE
            ImageLoader.setTextColor(tvEmblemLCorner, card?.emblem1?.color, "ffffff")
            tvEmblemLCorner.text = card?.emblem1?.text
            if(!card?.emblem1?.bgColor.isNullOrEmpty()){
                ImageLoader.setBackgroundColor(bg1,tvEmblemLCorner, card?.emblem1?.bgColor, "#F5A623")
            }
        }else{
            tvEmblemLCorner.visibility=View.GONE
        }

        // The right-corner emblem follows the same rules as the left one.
        if(!card?.emblem2?.text.isNullOrEmpty()){
            tvEmblemRCorner.visibility=View.VISIBLE
            tvEmblemRCorner.text = card?.emblem2?.text
            ImageLoader.setTextColor(tvEmblemRCorner, card?.emblem2?.color, "ffffff")
            if(!card?.emblem2?.bgColor.isNullOrEmpty()){
                ImageLoader.setBackgroundColor(bg2,tvEmblemRCorner, card?.emblem2?.bgColor, "#F5A623")
            }
        }else{
            tvEmblemRCorner.visibility=View.GONE
        }


        // position and card are captured when the page is built, so the click reports the index
        // the page had at creation.
        layout.setOnClickListener {
            // Analytics failures are logged and swallowed so the deeplink below still opens.
            try {
                val hashMap = HashMap<String, Any>()
                card?.let { it.heading?.let { it1 -> hashMap["heading"] = it1 } }
                card?.let { it.subHeading?.let { it1 -> hashMap["sub_heading"] = it1 } }

                AnalyticsTracker.trackCardClick(
                    context,
                    position,
                    sectionIndex,
                    "carousel_cards_with_text_1_card",
                    null,
                    card?.deeplink,
                    null,
                    card?.title,
                    analyticsSource,
                    hashMap
                )
            }catch (ex: Exception){
                ErrorLogger.logException(ex)
            }
            card?.deeplink?.let {
                DeeplinkHandler.openDeeplink(context, it, null)
            }
        }
        collection.addView(layout)
        return layout
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        // The cast holds because every key returned by instantiateItem is the inflated layout
        // itself.
        collection.removeView(view as View)
    }

    /**
     * Concatenates the optional prefix, the start date-time and the end date-time, each formatted
     * into the comma-separated date and time string. Example: txt "Due " with both epochs set
     * gives "Due " + start + " - " + end. With only epoch2 set, the text starts with " - ". With
     * everything null, the text is empty.
     */
    fun setDateTimeText(dateTime: TextView, txt: String?, epoch1: Long?, epoch2: Long?){
        var dateTimeTxt = ""
        if(txt!=null){
            dateTimeTxt += txt
        }
        if(epoch1!=null){
            dateTimeTxt += String.format(dateTime.context.getString(R.string.comma_separated_full_date_time), DateUtils2.formatDate(epoch1, DateUtils2.DATE_FORMAT), DateUtils2.formatDate(epoch1, DateUtils2.TIME_FORMAT))
        }
        if(epoch2!=null){
            dateTimeTxt += " - "+String.format(dateTime.context.getString(R.string.comma_separated_full_date_time), DateUtils2.formatDate(epoch2, DateUtils2.DATE_FORMAT), DateUtils2.formatDate(epoch2, DateUtils2.TIME_FORMAT))
        }

        dateTime.text = dateTimeTxt
    }

    fun setScreenName(screenName: String?){
        this.screenName = screenName
    }
}
