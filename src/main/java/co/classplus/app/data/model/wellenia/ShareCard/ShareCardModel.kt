/*
 * Holds the share card's texts and picture. emblem1 is an EmblemModel, so the share button can
 * carry text, colours, an icon and a link.
 */
package co.classplus.app.data.model.wellenia.ShareCard

import co.classplus.app.data.model.wellenia.EmblemModel
import co.classplus.app.data.model.wellenia.ViewAllModel

/** The share card; its emblem is the share button. */
class ShareCardModel {
    var title: String? = null
    var heading: String? = null
    var subHeading: String? = null
    var imageUrl: String? = null
    var viewAll: ViewAllModel? = null
    var emblem1: EmblemModel? = null
}
