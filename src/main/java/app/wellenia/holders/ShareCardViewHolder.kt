/*
 * Renders a share card whose optional emblem row opens a deeplink when tapped. bind fills the
 * title, headings and heading image from a ShareCardModel and shows the ll_change row only when
 * emblem1 has text. The click listener is set once in init and looks the card up in sections by
 * the current adapter position on each tap, so a reused holder opens the deeplink of the card it
 * currently shows.
 */
package app.wellenia.holders

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.constants.DeeplinkHandler
import app.constants.ImageLoader
import app.wellenia.base.BaseDynamicCardViewHolder
import co.classplus.app.data.model.wellenia.ShareCard.ShareCardModel
import co.classplus.app.data.model.wellenia.cards.WelleNiaModel
import co.rios.vmkev.R
import java.util.ArrayList

class ShareCardViewHolder(itemView: View, viewType: Int, mContext: Context, sections: ArrayList<WelleNiaModel>) :
    BaseDynamicCardViewHolder(itemView, viewType, mContext) {

    init {
        itemView.findViewById<View>(R.id.ll_change).setOnClickListener {
            // A position of -1 from a holder with no adapter position makes getOrNull return null,
            // so the tap does nothing.
            val position = absoluteAdapterPosition
            val section = sections.getOrNull(position) ?: return@setOnClickListener
            val shareCardModel = section.data?.data as ShareCardModel?
            shareCardModel?.emblem1?.deeplink?.let { DeeplinkHandler.handle(mContext, it) }
        }
    }

    override fun bind(option: WelleNiaModel) {
        val shareCardModel: ShareCardModel? = (option.data?.data as ShareCardModel?)

        title = shareCardModel?.title
        viewAll= shareCardModel?.viewAll
        headingView?.text = shareCardModel?.heading
        subHeadingView?.text = shareCardModel?.subHeading

        // These views are looked up on every bind rather than kept in fields.
        val changeLayout = itemView.findViewById<LinearLayout>(R.id.ll_change)
        val changeText = itemView.findViewById<TextView>(R.id.tv_change)

        ImageLoader.loadImage(itemView.findViewById<ImageView>(R.id.iv_heading), shareCardModel?.imageUrl, null)

        // isEmpty treats null and empty text alike, so a missing emblem1 or text hides the row,
        // which is the only click target this holder registers.
        if (!TextUtils.isEmpty(shareCardModel?.emblem1?.text)) {
            changeLayout.visibility = View.VISIBLE
            changeText.text = shareCardModel?.emblem1?.text
            ImageLoader.setTextColors(changeText, shareCardModel?.emblem1?.color, "#009AE0")
        }
        else {
            // GONE rather than INVISIBLE, so the hidden row takes no space in the layout.
            changeLayout.visibility = View.GONE
        }
    }
}
