package co.classplus.app.data.model.videostore.overview.live

import co.classplus.app.data.model.common.deeplink.DeeplinkModel

/** An upcoming or live class as the lists and cards show it. */
class UpcomingLiveModel {
    var id: Int? = null
    var title: String? = null
    var courseText: String? = null
    var scheduleTime: Long? = null
    var maxEditTime: Long? = null
    var isTrial: Int? = null
    var isAssignee: Int? = null
    var bgImageModel: BgImageModel? = null
    var upcomingDotMenu: UpcomingDotMenu? = null
    var metadata: Metadata? = null
    var liveCard: LiveCard? = null
    var emblem: Emblem? = null
    var emblem1: Emblem? = null
    var emblem2: Emblem? = null
    var emblem3: Emblem? = null
    var emblem4: Emblem? = null

    class BgImageModel(val imgUrl: String? = null, val bgColor: String? = null)
    class UpcomingDotMenu(val canEdit: Int? = null)
    class Metadata(val canEdit: Int? = null)
    class LiveCard(val text2: String? = null, val cta: Cta? = null)
    class Cta(val text: String? = null, val deeplink: DeeplinkModel? = null)
    class Emblem(val text: String? = null, val color: String? = null, val bgColor: String = "", val iconUrl: String? = null)
}
