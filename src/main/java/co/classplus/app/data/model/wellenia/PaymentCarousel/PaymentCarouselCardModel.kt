/*
 * Bundles the payments section's header parts with its rows. The rows reuse the listing-row model,
 * so each payment has a heading, a status and footer lines.
 */
package co.classplus.app.data.model.wellenia.PaymentCarousel

import co.classplus.app.data.model.wellenia.CtaModel
import co.classplus.app.data.model.wellenia.ViewAllModel
import co.classplus.app.data.model.wellenia.ListingWithoutFilter.ListingWithoutFilterItemModel

/** The payments section: title, view-all, a button and the payment cards. */
class PaymentCarouselCardModel {
    var title: String? = null
    var viewAll: ViewAllModel? = null
    var cta: CtaModel? = null
    var items: ArrayList<ListingWithoutFilterItemModel>? = null
}
