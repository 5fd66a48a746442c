package co.classplus.app.data.model.common.deeplink

/**
 * Where a card or option leads: a screen name and its parameter (a web page's URL for web screens).
 */
class DeeplinkModel {
    var screen: String? = null
    var paramOne: String? = null
    var paramThree: String? = null
}
