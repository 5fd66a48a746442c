/*
 * Holds one stats tile. heading, subHeading and subHeading1 each come with their own colour
 * string, bgColor colours the tile, and every field is null when omitted.
 */
package co.classplus.app.data.model.wellenia.statsTilesCards

import co.classplus.app.data.model.common.deeplink.DeeplinkModel

/** A stats tile. */
class StatsTilesItem {
    var heading: String? = null
    var headingColor: String? = null
    var subHeading: String? = null
    var subHeadingColor: String? = null
    var subHeading1: String? = null
    var subHeading1Color: String? = null
    var footerIcon: String? = null
    var iconUrl: String? = null
    var imageUrl: String? = null
    var bgColor: String? = null
    var deeplink: DeeplinkModel? = null
}
