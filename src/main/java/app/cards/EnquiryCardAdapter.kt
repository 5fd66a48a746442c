/*
 * Binds a nullable list of listing items into RecyclerView cards and routes each card tap to
 * analytics and a deeplink. onCreateViewHolder inflates a row and looks up its views once.
 * onBindViewHolder fills the heading, subheading, footer and status text, applies the label
 * colours, and shows or hides three optional icons. Each holder registers a single click listener
 * that resolves its row when the tap happens, records the click with sectionId, then opens that
 * row's deeplink if there is one.
 */
package app.cards

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.constants.DeeplinkHandler
import app.constants.ErrorLogger
import app.constants.ImageLoader
import co.classplus.app.data.model.wellenia.ListingWithoutFilter.ListingWithoutFilterItemModel
import co.rios.vmkev.R

class EnquiryCardAdapter(
    private val context: Context,
    private val items: ArrayList<ListingWithoutFilterItemModel>?,
    private val sectionId: Int,

    ) : RecyclerView.Adapter<EnquiryCardAdapter.EnquiryViewHolder>() {

    private var query: String? = null

    /**
     * A null list counts as empty, so the RecyclerView shows no rows.
     */
    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: EnquiryViewHolder, position: Int) {
        // The fields below are read with safe calls, so a null item sets each text to null, which
        // a TextView shows as empty, rather than throwing.
        val bindItem: ListingWithoutFilterItemModel? = items?.get(position)

        holder.apply {
            headingText.text = bindItem?.heading
            subheadingText.text = bindItem?.subHeading
            footerHeadingText.text = bindItem?.footer?.heading1
            footerSubheadingText.text = bindItem?.footer?.heading2
            statusText.text = bindItem?.status?.text

            // Each label gets its item colour plus its own fixed hex default: status, footer
            // heading and footer subheading each pass a different one.
            ImageLoader.setTextColor(view = statusText, color = bindItem?.status?.color, default = "#F5A623")
            ImageLoader.setTextColor(view = footerHeadingText, color = bindItem?.footer?.headingColor1, default = "#B8E986")
            ImageLoader.setTextColor(view = footerSubheadingText, color = bindItem?.footer?.headingColor2, default = "#009AE0")

            // An icon is shown and loaded only when its URL is non-empty; otherwise it is set to
            // GONE, which also clears an icon left on a recycled holder by an earlier row.
            if (!bindItem?.footer?.headingIcon1.isNullOrEmpty()) {
                footerHeadingIcon.visibility = View.VISIBLE
                ImageLoader.loadImage(footerHeadingIcon, bindItem?.footer?.headingIcon1, null)
            } else footerHeadingIcon.visibility = View.GONE

            if (!bindItem?.status?.url.isNullOrEmpty()) {
                statusIcon.visibility = View.VISIBLE
                ImageLoader.loadImage(statusIcon, bindItem?.status?.url, null)
            } else statusIcon.visibility = View.GONE

            if (!bindItem?.footer?.headingIcon2.isNullOrEmpty()) {
                subheadingIcon.visibility = View.VISIBLE
                ImageLoader.loadImage(subheadingIcon, bindItem?.footer?.headingIcon2, null)
            } else subheadingIcon.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EnquiryViewHolder {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_enquiry_card, parent, false)
        return EnquiryViewHolder(view)
    }

    /**
     * Declared inner so the click handler can read the adapter's items, context and sectionId.
     */
    inner class EnquiryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            // The listener is set once per holder and reads absoluteAdapterPosition at tap time,
            // so a recycled holder reports the row it currently shows.
            itemView.setOnClickListener(::onItemClick)
        }

        val headingText: TextView = itemView.findViewById(R.id.tv_heading)
        val subheadingText: TextView = itemView.findViewById(R.id.tv_subheading)
        val footerSubheadingText: TextView = itemView.findViewById(R.id.tv_footer_subheading)
        val footerHeadingText: TextView = itemView.findViewById(R.id.tv_footer_heading)
        val statusText: TextView = itemView.findViewById(R.id.tv_status_text)

        val statusIcon: ImageView = itemView.findViewById(R.id.img_status_icon)
        val footerHeadingIcon: ImageView = itemView.findViewById(R.id.img_footer_heading_icon)
        val subheadingIcon: ImageView = itemView.findViewById(R.id.img_tv_subheading_icon)

        private fun onItemClick(view: View) {
            try {
                // Any exception in the tracking block, such as an out-of-range position, is logged
                // and swallowed, so the deeplink step below still runs.
                val item: ListingWithoutFilterItemModel? = items?.get(absoluteAdapterPosition)

                AnalyticsTracker.trackCardClick(context, absoluteAdapterPosition, sectionId, "listing_without_filter_sort_card",
                    null, item?.deeplink, null, null, null, HashMap<String, Any>().apply {
                        item?.heading?.let { put("heading", it) }
                    })
            } catch (e: java.lang.Exception) {
                ErrorLogger.logError(e)
            }

            // getOrNull returns null for an invalid position such as -1, so nothing opens in that
            // case.
            items?.getOrNull(absoluteAdapterPosition)?.deeplink?.let {
                DeeplinkHandler.openDeeplink(context = context, url = it)
            }
        }
    }

    fun setQuery(query: String?) {
        this.query = query
    }


}
