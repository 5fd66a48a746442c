/*
 * Holds a footer card's icon, text, colour and deeplink; BatchTests carries it as footer.
 */
package co.classplus.app.data.model.peerchallenge

import co.classplus.app.data.model.common.deeplink.DeeplinkModel

/** The card that tells a student how to win points, with its deeplink. */
class FooterCard {
    var leftIcon: String? = null
    var text: String? = null
    var textColor: String? = null
    var deeplink: DeeplinkModel? = null
}
