/*
 * Holds the row's tiles as home-card models. The list is null when the answer has none.
 */
package co.classplus.app.data.model.wellenia.ActionCarousel

import co.classplus.app.data.model.wellenia.CardResponseModel

/** A row of action tiles. */
class ActionCarouselModel {
    var cards: ArrayList<CardResponseModel>? = null
}
