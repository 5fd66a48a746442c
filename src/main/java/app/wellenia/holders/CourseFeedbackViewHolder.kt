/*
 * Renders one course feedback card and handles a tap on its call-to-action area. bind copies texts
 * and images from a CourseFeedbackModel and picks the CTA colors from selectedValue. onClick finds
 * the card again in sections by adapter position and sets selectedValue to true once. It then
 * reports the change through updateCourseFeedbackModel, sends a card-click analytics event and
 * opens the CTA deeplink with a value variable of true.
 */
package app.wellenia.holders

import android.content.Context
import android.view.View
import app.analytics.AnalyticsTracker
import app.constants.DeeplinkHandler
import app.constants.ErrorLogger
import app.constants.ImageLoader
import app.wellenia.base.BaseDynamicCardViewHolder
import co.classplus.app.data.model.wellenia.cards.WelleNiaModel
import co.classplus.app.data.model.wellenia.coursefeedback.CourseFeedbackModel
import co.rios.vmkev.R
import com.google.gson.JsonObject
import java.util.ArrayList
import java.util.HashMap

/**
 * sections is indexed by adapter position when a tap happens, so it must stay aligned with the
 * adapter's items; updateCourseFeedbackModel receives the position and the model already changed
 * in place.
 */
class CourseFeedbackViewHolder(
    itemView: View,
    viewType: Int,
    mContext: Context,
    val sections: ArrayList<WelleNiaModel>,
    val updateCourseFeedbackModel: (position: Int, updatedModel: CourseFeedbackModel) -> Unit
) :
    BaseDynamicCardViewHolder(itemView, viewType, mContext), View.OnClickListener {

    /**
     * Registered once per holder; onClick resolves the current card by position rather than a
     * captured model, so it stays correct after the holder is rebound.
     */
    init {
        ctaLayout?.setOnClickListener(this)
    }

    override fun bind(option: WelleNiaModel) {
        // Any other payload type, or a null one, returns before any view is touched.
        val feedbackModel = option.data?.data as? CourseFeedbackModel ?: return

        title = feedbackModel.title
        viewAll = feedbackModel.viewAll
        headingView?.text = feedbackModel.heading
        subHeadingView?.text = feedbackModel.subHeading
        heading1View?.text = feedbackModel.heading1

        ImageLoader.loadImage(imageView, feedbackModel.imageUrl, null)
        ImageLoader.loadImage(ctaIconView, feedbackModel.cta?.icon, null)
        ctaTextView?.text = feedbackModel.cta?.text

        // A true selectedValue uses the first color pair and false the second; both CTA views are
        // force-unwrapped, so the layout must provide them.
        if(feedbackModel.selectedValue) {
            ImageLoader.setTextColors(ctaTextView!!, "#008DEA", "#008DEA")
            ImageLoader.setIconColors(ctaIconView!!, "#008DEA", "#008DEA")
        }
        else {
            ImageLoader.setTextColors(ctaTextView!!, "#999999", "#999999")
            ImageLoader.setIconColors(ctaIconView!!, "#999999", "#999999")
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ll_cta -> {
                val position = absoluteAdapterPosition
                // absoluteAdapterPosition is -1 (RecyclerView.NO_POSITION) while the holder has no
                // adapter position; getOrNull then yields null and the tap is ignored.
                val section = sections.getOrNull(position) ?: return
                val feedbackModel = section.data?.data as? CourseFeedbackModel ?: return

                // Acts only on the first tap; once selectedValue is true, later taps skip the
                // callback, analytics and deeplink.
                if(!feedbackModel.selectedValue) {
                    feedbackModel.selectedValue = true

                    // The model is changed before the callback, so the caller receives it already
                    // marked selected.
                    updateCourseFeedbackModel(position, feedbackModel)

                    // Analytics failures are logged and swallowed so they cannot stop the deeplink
                    // below.
                    try {
                        val props = HashMap<String, Any>()
                        // Only non-null fields are added, so a model with no heading sends no
                        // heading key.
                        feedbackModel.heading?.let { props["heading"] = it }
                        feedbackModel.subHeading?.let { props["sub_heading"] = it }
                        feedbackModel.imageUrl?.let { props["image_url"] = it }
                        AnalyticsTracker.trackCardClick(
                            context,
                            -1,
                            position,
                            "feedback_content_rating_card",
                            feedbackModel.cta,
                            feedbackModel.cta?.deeplink,
                            null,
                            feedbackModel.title,
                            sections[position].cacheKey,
                            props
                        )
                    } catch (e: Exception) {
                        ErrorLogger.logException(e)
                    }

                    feedbackModel.cta?.let {
                        it.deeplink?.let { deeplinkModel ->
                            // Pass the selection on to the deeplink target
                            val vars = JsonObject().apply {
                                addProperty("value", true)
                            }
                            // This replaces any variables the deeplink model already held.
                            deeplinkModel.variables = vars

                            DeeplinkHandler.handle(context, deeplinkModel, null)
                        }
                    }
                }
            }
            else -> {}
        }
    }
}
