/*
 * Holds a list or pager section as read from the server, with only the common header parts typed.
 */
package co.classplus.app.data.model.wellenia.cards

import co.classplus.app.data.model.wellenia.CtaModel
import co.classplus.app.data.model.wellenia.ViewAllModel
import co.classplus.app.data.model.wellenia.courseIn.CategoryItem
import com.google.gson.JsonArray

/**
 * The payload of a list or pager section: its title, view-all link and button, and its cards
 * (read as the card model of the section's type). A categories section also lists categories;
 * stats tiles name the screen they are on.
 */
class CardSectionModel {
    var title: String? = null
    var viewAll: ViewAllModel? = null
    var cta: CtaModel? = null
    /**
     * Kept as a raw JsonArray so each section type can read its items into its own card class
     * later. The array is null when the answer has no items.
     */
    var items: JsonArray? = null
    var categories: ArrayList<CategoryItem>? = null
    var screenName: String? = null
}
