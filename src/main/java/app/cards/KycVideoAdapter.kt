/*
 * Lists KYC videos in a RecyclerView using a row layout chosen by the caller, each row showing a
 * thumbnail, a title and up to two emblem badges. onCreateViewHolder inflates that layout with one
 * inflater made from the constructor's context. The view holder looks up the row views once, and
 * onBindViewHolder fills them and routes taps to the deeplink handler.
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
import app.constants.ErrorLogger
import app.constants.ImageLoader
import co.classplus.app.data.model.wellenia.EmblemModel
import co.classplus.app.data.model.wellenia.kycVideos.KycVideoModel
import co.rios.vmkev.R

class KycVideoAdapter(
    private val mContext: Context,
    private val videos: ArrayList<KycVideoModel.KycVideoData>,
    private var layoutResource: Int
) : RecyclerView.Adapter<KycVideoAdapter.KycVideoViewHolder>() {

    val inflater: LayoutInflater = LayoutInflater.from(mContext)

    override fun getItemCount(): Int {
        return videos.size
    }

    /**
     * Hides the badge container when there is no emblem or its text is empty. Otherwise it shows
     * the container, sets the text, tints the container background with bgColor and sets the text
     * colour, using white as the default.
     */
    private fun bindEmblem(emblem: EmblemModel?, parent: LinearLayout, emblemTextView: TextView) {
        // Any exception, such as one from Color.parseColor on a colour string it cannot parse, is
        // logged and swallowed. The badge then stays visible with its text set, but without the
        // tint or text colour from this call.
        try {
            if (emblem == null || TextUtils.isEmpty(emblem.text)) {
                parent.visibility = View.GONE
            } else {
                parent.visibility = View.VISIBLE
                emblemTextView.text = emblem.text
                ImageLoader.tintDrawable(parent.background, Color.parseColor(emblem.bgColor))
                ImageLoader.setTextColorOrDefault(emblemTextView, emblem.color, "#FFFFFF")
            }
        } catch (e: Exception) {
            ErrorLogger.logError(e)
        }
    }

    override fun onBindViewHolder(holder: KycVideoViewHolder, position: Int) {
        val item = videos[position]
        ImageLoader.loadImageWithPlaceholder(holder.thumbnail, item.icon, R.drawable.ic_dummy_bkg)
        holder.title.text = item.title

        bindEmblem(item.emblem1, holder.emblem1Layout, holder.emblem1Text)
        bindEmblem(item.emblem2, holder.emblem2Layout, holder.emblem2Text)

        // The listener is set on every bind so it captures the item at this position, replacing
        // the one from the holder's previous row.
        holder.itemView.setOnClickListener {
            onVideoClicked(item, this@KycVideoAdapter, it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KycVideoViewHolder {
        val view = inflater.inflate(layoutResource, parent, false)
        return KycVideoViewHolder(view)
    }

    class KycVideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail: ImageView = itemView.findViewById(R.id.iv_thumbnail)
        val title: TextView = itemView.findViewById(R.id.tv_title)
        val emblem1Text: TextView = itemView.findViewById(R.id.tv_emblem1)
        val emblem1Layout: LinearLayout = itemView.findViewById(R.id.ll_emblem1)
        val emblem2Text: TextView = itemView.findViewById(R.id.tv_emblem2)
        val emblem2Layout: LinearLayout = itemView.findViewById(R.id.ll_emblem2)
    }

    companion object {

        private fun onVideoClicked(item: KycVideoModel.KycVideoData, adapter: KycVideoAdapter, view: View) {
            val deeplinkModel = item.deeplinkModel
            // Rows without a deeplink ignore taps.
            if (deeplinkModel != null) {
                deeplinkModel.let {
                    DeeplinkHandler.handleDeeplink(
                        context = adapter.mContext,
                        deeplinkModel = it,
                        null
                    )
                }
            }
        }
    }
}
