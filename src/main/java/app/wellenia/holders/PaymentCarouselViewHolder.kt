/*
 * Shows a horizontal carousel of payment items with a header, an optional CTA and a view-all
 * button. The layout manager, item spacing and both click listeners are set once in init. bind
 * creates a new PaymentCarouselAdapter each time, passing the section's items, cache key and
 * position. Both click handlers look up the section in sections by absoluteAdapterPosition at
 * click time, send a card-click event named payment_carousel_card, and then open the matching
 * deeplink if one exists.
 */
package app.wellenia.holders

import android.content.Context
import android.view.View
import app.analytics.AnalyticsTracker
import app.cards.PaymentCarouselAdapter
import app.constants.DeeplinkHandler
import app.wellenia.base.BaseDynamicCardViewHolder
import app.widgets.SpaceItemDecoration
import co.classplus.app.data.model.wellenia.PaymentCarousel.PaymentCarouselCardModel
import co.classplus.app.data.model.wellenia.cards.WelleNiaModel
import co.rios.vmkev.R

class PaymentCarouselViewHolder(
    itemView: View,
    viewType: Int,
    mContext: Context,
    sections: ArrayList<WelleNiaModel>
) : BaseDynamicCardViewHolder(itemView, viewType, mContext) {

    init {
        // This setup runs in init rather than in bind, so the decoration is added once instead of
        // once per rebind. The 8dp dimension is converted to whole pixels by truncation.
        rv()?.layoutManager = createLayoutManager(mContext)

        rv()?.addItemDecoration(
            SpaceItemDecoration(mContext.resources.getDimension(R.dimen.ayp_8dp).toInt(), 0)
        )

        ctaView()?.setOnClickListener {
            onPaymentCardClick(
                sections,
                this@PaymentCarouselViewHolder,
                mContext,
                it
            )
        }
        viewAllButton()?.setOnClickListener {
            onViewAllClick(
                sections,
                this@PaymentCarouselViewHolder,
                mContext,
                it
            )
        }

    }

    private fun onPaymentCardClick(
        sections: ArrayList<WelleNiaModel>,
        holder: PaymentCarouselViewHolder,
        mContext: Context,
        view: View?
    ) {
        // This is a hard cast: a section holding another model type throws here, unlike the safe
        // cast in bind.
        val data = (sections[this.absoluteAdapterPosition].data?.data) as PaymentCarouselCardModel?
        AnalyticsTracker.trackCardClick(
            context = mContext,
            moduleType = -1,
            itemPosition = this.absoluteAdapterPosition,
            itemName ="payment_carousel_card",
            cta =data?.cta ,
            deeplinkUrl =data?.cta?.deeplink ,
            subTitle = null,
            title = data?.title,
            cardSrc =sections[this.absoluteAdapterPosition].cacheKey,
            extraDataMap = HashMap()
        )
        data?.cta?.deeplink?.let {
            DeeplinkHandler.openDeeplink(mContext,it)
        }
    }

    private fun onViewAllClick(
        sections: ArrayList<WelleNiaModel>,
        holder: PaymentCarouselViewHolder,
        mContext: Context,
        view: View?
    ) {
        // This event uses the same name as the CTA click, but cta is null and the reported
        // deeplink is the view-all one, which tells the two clicks apart.
        val data = (sections[this.absoluteAdapterPosition].data?.data) as PaymentCarouselCardModel?
        AnalyticsTracker.trackCardClick(
            context = mContext,
            moduleType = -1,
            itemPosition = this.absoluteAdapterPosition,
            itemName ="payment_carousel_card",
            cta = null,
            deeplinkUrl =data?.viewAll?.deeplink ,
            subTitle = null,
            title = data?.title,
            cardSrc =sections[this.absoluteAdapterPosition].cacheKey,
            extraDataMap = HashMap()
        )
        data?.viewAll?.deeplink?.let {
            DeeplinkHandler.openDeeplink(mContext,it)
        }
    }

    override fun bind(option: WelleNiaModel) {

        // as? yields null for a missing model or one of another type, so the header and adapter
        // then receive null values.
        val data = (option.data?.data) as? PaymentCarouselCardModel

        setHeaderTitle(data?.title)
        setViewAll(data?.viewAll)
        // The let lambda ends in an assignment, so it returns Unit rather than null. The run block
        // therefore executes only when cta itself is null.
        data?.cta?.let {
            ctaView()?.visibility = View.VISIBLE
            ctaView()?.text = it.text
        }?: kotlin.run {
            ctaView()?.visibility = View.GONE
        }
        // absoluteAdapterPosition is read at bind time and handed to the adapter along with the
        // section's cacheKey.
        val paymentAdapter = PaymentCarouselAdapter(holderContext(), data?.items, option.cacheKey, absoluteAdapterPosition)
        rv()?.adapter = paymentAdapter

        paymentAdapter.setTag(data?.title)
    }
}
