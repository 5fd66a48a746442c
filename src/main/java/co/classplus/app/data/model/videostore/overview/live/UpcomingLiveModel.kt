package co.classplus.app.data.model.videostore.overview.live

import co.classplus.app.data.model.wellenia.CtaModel
import co.classplus.app.data.model.wellenia.EmblemModel

/** An upcoming live class; scheduleTime is its start (epoch millis). */
class UpcomingLiveModel {
    var title: String? = null
    var courseText: String? = null
    var scheduleTime: Long? = null
    var isTrial: Int? = null
    var bgImageModel: BgImageModel? = null
    var liveCard: LiveCard? = null
    var emblem1: EmblemModel? = null
    var emblem2: EmblemModel? = null
    var emblem3: EmblemModel? = null
    var liveCourseListModel: LiveCourseListModel? = null

    class BgImageModel {
        var imgUrl: String? = null
        var bgColor: String? = null
    }

    class LiveCard {
        var text2: String? = null
        var cta: CtaModel? = null
    }

    /** The course a trial live class belongs to. */
    class LiveCourseListModel {
        var courseId: Int? = null
        var name: String? = null
    }
}
