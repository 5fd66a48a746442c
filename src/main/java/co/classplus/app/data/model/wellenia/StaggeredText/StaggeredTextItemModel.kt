/*
 * Holds one chip's text, colour and link, each null when the answer omits it.
 */
package co.classplus.app.data.model.wellenia.StaggeredText

import co.classplus.app.data.model.common.deeplink.DeeplinkModel

/** A coloured text chip. */
class StaggeredTextItemModel {
    var heading: String? = null
    var color: String? = null
    var deeplink: DeeplinkModel? = null
}
