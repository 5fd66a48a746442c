/*
 * Holds a featured-course card with two links: deeplink for the card and headingIconDeeplink for
 * the icon beside the title.
 */
package co.classplus.app.data.model.wellenia.carouselFeaturedNew

import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import co.classplus.app.data.model.wellenia.EmblemModel
import co.classplus.app.data.model.wellenia.TagModel

/** A featured course: picture, title with icon link, corner tag and three emblems. */
class CarouselCardItemNew {
    var heading: String? = null
    var imgUrl: String? = null
    var iconUrl: String? = null
    /**
     * The title's icon. iconUrl is a separate image with no fallback between the two.
     */
    var headingIconUrl: String? = null
    var tag: TagModel? = null
    var emblem1: EmblemModel? = null
    var emblem2: EmblemModel? = null
    var emblem3: EmblemModel? = null
    var deeplink: DeeplinkModel? = null
    var headingIconDeeplink: DeeplinkModel? = null
}
