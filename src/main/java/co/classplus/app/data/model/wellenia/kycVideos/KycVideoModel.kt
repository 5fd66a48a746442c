/*
 * Holds the help-video list, each entry with an icon, a title, two labels and a link.
 */
package co.classplus.app.data.model.wellenia.kycVideos

import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import co.classplus.app.data.model.wellenia.EmblemModel

/** Help videos. */
class KycVideoModel {
    var contents: ArrayList<KycVideoData>? = null

    class KycVideoData {
        var icon: String? = null
        var title: String? = null
        var emblem1: EmblemModel? = null
        var emblem2: EmblemModel? = null
        /**
         * Named deeplinkModel rather than deeplink as in the other card models, so the JSON key
         * must use this name for Gson to fill it.
         */
        var deeplinkModel: DeeplinkModel? = null
    }
}
