/*
 * Shows live class entries as pager pages. Each page binds a heading, a thumbnail and up to four
 * label emblems, and a tap records an analytics event and opens the class deeplink. bindEmblem
 * handles the plain first emblem. bindEmblemWithIcon adds an optional icon and, when epochs are
 * present, builds date-range text through setDateRangeText. Both binders hide their container for
 * a missing or text-less label, and they log rather than throw any error raised while binding.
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
import co.classplus.app.data.model.wellenia.LiveClassResponse
import co.classplus.app.data.model.videostore.course.Label
import co.rios.vmkev.R
import app.callbacks.LiveClassCallback
import app.analytics.AnalyticsTracker
import app.base.BasePagerAdapter
import app.constants.DateUtils2
import app.constants.DeeplinkHandler
import app.constants.ErrorLogger
import app.constants.ImageLoader
import java.util.ArrayList
import java.util.HashMap

/**
 * Pages are keyed by their root view, which instantiateItem adds and returns and destroyItem
 * removes.
 */
class LiveClassPagerAdapter(
    private val context: Context,
    private val classes: ArrayList<LiveClassResponse>?,
    private val liveClassCallback: LiveClassCallback?,
    private val source: String?,
    private val screenId: Int
) : BasePagerAdapter() {

    private var label: String? = null

    fun setLabel(label: String?) {
        this.label = label
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    override fun getCount(): Int {
        // A null list gives zero pages.
        return classes?.size ?: 0
    }

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(context)
        val layout = inflater.inflate(R.layout.item_live_classes, collection, false) as ViewGroup
        val liveClass = classes?.get(position)
        // A null entry still gets an inflated but unbound page with no click listener, so page
        // positions stay aligned with list indices.
        if (liveClass != null) {
            layout.findViewById<TextView>(R.id.heading).text = liveClass.heading
            ImageLoader.loadImage(
                layout.findViewById(R.id.iv_thumbnail),
                liveClass.imageUrl,
                null
            )
            // emblem1 has no icon slot. emblem2 to emblem4 fill the layout's slots numbered 1 to
            // 3.
            bindEmblem(
                liveClass.emblem1,
                layout.findViewById(R.id.llLabel),
                layout.findViewById(R.id.tv_label)
            )
            bindEmblemWithIcon(
                liveClass.emblem2,
                layout.findViewById(R.id.llEmblem1),
                layout.findViewById(R.id.tv_emblem1),
                layout.findViewById(R.id.iv_emblem1)
            )
            bindEmblemWithIcon(
                liveClass.emblem3,
                layout.findViewById(R.id.llEmblem2),
                layout.findViewById(R.id.tv_emblem2),
                layout.findViewById(R.id.iv_emblem2)
            )
            bindEmblemWithIcon(
                liveClass.emblem4,
                layout.findViewById(R.id.llEmblem3),
                layout.findViewById(R.id.tv_emblem3),
                layout.findViewById(R.id.iv_emblem3)
            )
            layout.setOnClickListener { onLiveClassClick(liveClass, this, position, it) }
        }
        collection.addView(layout)
        return layout
    }


    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // Identity check against the same view that instantiateItem returned for the page.
        return view === obj
    }

    private fun onLiveClassClick(
        liveClass: LiveClassResponse,
        adapter: LiveClassPagerAdapter,
        position: Int,
        view: View
    ) {
        // Only the heading is sent as a property, and only when it is non-null.
        val properties = HashMap<String, Any>().apply {
            liveClass.heading?.let {
                put("heading", it)
            }
        }
        // Tracking runs before the deeplink opens. A null deeplink still records the event but
        // opens nothing.
        AnalyticsTracker.trackEvent(
            context,
            position,
            screenId,
            "live_session_card",
            null,
            liveClass.deeplink,
            null,
            null,
            source,
            properties
        )
        liveClass.deeplink?.let {
            DeeplinkHandler.openDeeplink(context, it, null)
        }
    }


    fun bindEmblem(
        labelModel: Label?,
        llLabel: LinearLayout,
        tvLabel: TextView
    ) {
        try {
            if (labelModel == null || TextUtils.isEmpty(labelModel.text)) {
                llLabel.visibility = View.GONE
                return
            }

            llLabel.visibility = View.VISIBLE
            // bgColor must be non-null and parseable. Otherwise the exception reaches the catch
            // after the container was made visible, leaving the text unset.
            ImageLoader.tintDrawable(llLabel.background, Color.parseColor(labelModel.bgColor!!))
            tvLabel.text = labelModel.text
            // White is passed as the fallback text colour.
            ImageLoader.setTextColorOrDefault(tvLabel, labelModel.color, "#FFFFFF")
        } catch (ex: Exception) {
            ErrorLogger.logError(ex)
        }
    }

    fun bindEmblemWithIcon(
        model: Label?,
        llEmblem: LinearLayout,
        tvEmblem: TextView,
        ivEmblem: ImageView?
    ) {
        try {
            if (model == null || TextUtils.isEmpty(model.text)) {
                llEmblem.visibility = View.GONE
                return
            }

            // If iconUrl is empty and ivEmblem is null, this throws and the catch logs it before
            // the container's visibility is set.
            if (TextUtils.isEmpty(model.iconUrl)) {
                ivEmblem!!.visibility = View.GONE
            } else {
                ivEmblem?.visibility = View.VISIBLE
                ImageLoader.loadIcon(ivEmblem, model.iconUrl, null)
            }

            llEmblem.visibility = View.VISIBLE
            ImageLoader.tintDrawable(llEmblem.background, Color.parseColor(model.bgColor!!))
            // Plain text is used only when both epochs are null. Otherwise the date text is built
            // from model.txt, not model.text.
            if (model.epoch1 == null && model.epoch2 == null) {
                tvEmblem.text = model.text
            } else {
                setDateRangeText(tvEmblem, model.txt, model.epoch1, model.epoch2)
            }
            // This dark default differs from the white one in bindEmblem.
            ImageLoader.setTextColorOrDefault(tvEmblem, model.color, "#DE000000")
        } catch (ex: Exception) {
            ErrorLogger.logError(ex)
        }
    }

    /**
     * Concatenates the optional prefix, the start date-time, and " - " followed by the end
     * date-time. Each date-time fills the comma_separated_full_date_time string with the date and
     * time formats. Example: text "Live: " with both epochs gives "Live: <start> - <end>", and
     * with only epoch2 it gives "Live:  - <end>".
     */
    fun setDateRangeText(textView: TextView, text: String?, epoch1: Long?, epoch2: Long?) {
        val dateRangeText = buildString {
            text?.let { append(it) }
            epoch1?.let {
                val dateTimeText = String.format(
                    textView.context.getString(R.string.comma_separated_full_date_time),
                    DateUtils2.formatDate(it, DateUtils2.DATE_FORMAT),
                    DateUtils2.formatDate(it, DateUtils2.TIME_FORMAT)
                )
                append(dateTimeText)
            }
            epoch2?.let {
                val dateTimeText = String.format(
                    textView.context.getString(R.string.comma_separated_full_date_time),
                    DateUtils2.formatDate(it, DateUtils2.DATE_FORMAT),
                    DateUtils2.formatDate(it, DateUtils2.TIME_FORMAT)
                )
                append(" - ")
                append(dateTimeText)
            }
        }
        textView.text = dateRangeText
    }
}
