/*
 * Pages through continue-learning cards, one inflated view per item, each showing a heading,
 * subheading, progress, icon and thumbnail. instantiateItem adds the built view to the pager
 * container and returns it as the page key. isViewFromObject matches pages against that key by
 * identity, and destroyItem removes the same view. A tap logs an analytics event with the page
 * position and sourceId, then opens the item's deeplink when it has one.
 */
package app.cards

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.analytics.AnalyticsTracker
import app.base.BasePagerAdapter
import app.constants.DeeplinkHandler
import app.constants.ImageLoader
import co.classplus.app.data.model.wellenia.ContentResponseModel
import co.rios.vmkev.R

class ContinueLearningPagerAdapter(
    private val mContext: Context,
    private val items: ArrayList<ContentResponseModel>?,
    private val screenName: String?,
    private val sourceId: Int
) : BasePagerAdapter() {

    var sourceScreen: String? = null

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    override fun getCount(): Int {
        // A null list counts as zero pages.
        return items?.size ?: return 0
    }

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(mContext)
        val layout = inflater.inflate(R.layout.item_continue_learning, collection, false) as ViewGroup

        val item = items?.get(position)

        // For a null item the layout is still added to the pager, but it is left unfilled and gets
        // no click listener.
        item?.run {
            layout.findViewById<TextView>(R.id.heading).text = this.heading

            layout.findViewById<TextView>(R.id.subHeading).text = this.subHeading

            layout.findViewById<ProgressBar>(R.id.pb_view_progress).progress = this.progress

            ImageLoader.loadImage(layout.findViewById<ImageView>(R.id.icon), this.icon)

            ImageLoader.loadImageWithPlaceholder(layout.findViewById<ImageView>(R.id.iv_thumbnail), this.imageUrl, null)
            layout.setOnClickListener { onContinueCardClick(item, this@ContinueLearningPagerAdapter, position, it) }
        }

        collection.addView(layout)

        return layout
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // Identity comparison works because the object returned from instantiateItem is the page
        // view itself.
        return view === obj
    }

    companion object {

        private fun onContinueCardClick(
            item: ContentResponseModel,
            adapter: ContinueLearningPagerAdapter,
            position: Int,
            view: View
        ) {

            // Heading, subheading and image URL are sent only when non-null, while progress is
            // always included.
            val postExtraAnalyticsParams: HashMap<String, Any?> = HashMap()
            item.heading?.let { heading ->
                postExtraAnalyticsParams["heading"] = heading
            }
            item.subHeading?.let { subHeading ->
                postExtraAnalyticsParams["sub_heading"] = subHeading
            }
            item.imageUrl?.let { imageUrl ->
                postExtraAnalyticsParams["image_url"] = imageUrl
            }
            postExtraAnalyticsParams["percentage_progress"] = item.progress

            AnalyticsTracker.trackEvent(
                adapter.mContext,
                position, adapter.sourceId,
                "continue_card", null,
                item.deeplink, null, null,
                adapter.screenName,
                postExtraAnalyticsParams
            )

            // Navigation happens after tracking and is skipped when the item has no deeplink; the
            // event is still logged in that case.
            item.deeplink?.also { deeplink ->
                DeeplinkHandler.handleDeeplink(
                    context = adapter.mContext,
                    deeplinkModel = deeplink,
                    null
                )
            }
        }
    }
}
