/*
 * Lets home cards report to their host. Implementers write onCardClicked, and the two renamed
 * forms forward to it with their source and card type unchanged.
 */
package app.callbacks

import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import data.DataManager

/**
 * What the home cards tell their host: a card was used, checkout was asked for, a scheduled card's
 * time passed, a subcategory or view-all was picked. onCardClick and onCardAction are other names
 * of onCardClicked.
 */
interface CardActionCallback {
    fun onCardClicked(source: String?, cardType: String)

    fun onCardClick(source: String, cardType: String) = onCardClicked(source, cardType)

    fun onCardAction(source: String?, cardType: String) = onCardClicked(source, cardType)

    fun onPaymentCheckout(courseDeeplink: DeeplinkModel?, checkoutDeeplink: DeeplinkModel?)

    fun onCardTimeReached(timestamp: Long, isBeforeTimeReached: Boolean)

    fun onSubcategorySelected(deeplink: DeeplinkModel?, isSelected: Boolean)

    fun onViewAllSelected(deeplink: DeeplinkModel?)

    /**
     * May return null, leaving callers without a data manager.
     */
    fun getDataManager(): DataManager?
}
