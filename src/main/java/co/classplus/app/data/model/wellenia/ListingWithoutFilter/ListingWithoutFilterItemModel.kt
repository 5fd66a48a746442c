/*
 * Holds one listing row. Its footer has two parallel columns, each with heading, subheading,
 * colour, icon and an EmblemModel, and its status carries text, colour and a url.
 */
package co.classplus.app.data.model.wellenia.ListingWithoutFilter

import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import co.classplus.app.data.model.wellenia.EmblemModel

/** A listing row (an enquiry, a payment): heading, status and footer lines. */
class ListingWithoutFilterItemModel {
    var heading: String? = null
    var subHeading: String? = null
    var deeplink: DeeplinkModel? = null
    var footer: Footer? = null
    var status: Status? = null

    /**
     * Every field ending in 1 belongs to the first column and every field ending in 2 to the
     * second.
     */
    class Footer {
        var heading1: String? = null
        var heading2: String? = null
        var subHeading1: String? = null
        var subHeading2: String? = null
        var headingColor1: String? = null
        var headingColor2: String? = null
        var headingIcon1: String? = null
        var headingIcon2: String? = null
        var emblem1: EmblemModel? = null
        var emblem2: EmblemModel? = null
    }

    class Status {
        var text: String? = null
        var color: String? = null
        /**
         * A plain string, not a DeeplinkModel like the row's own link.
         */
        var url: String? = null
    }
}
