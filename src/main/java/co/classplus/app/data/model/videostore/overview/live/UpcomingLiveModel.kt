/*
 * Models one upcoming or live class card with every field nullable, so the answer may leave any of
 * them out. Nested classes hold the card's background, labels, menu flag, live button and trial
 * course. The button reuses the home CtaModel.
 */
package co.classplus.app.data.model.videostore.overview.live

import co.classplus.app.data.model.wellenia.CtaModel

/** An upcoming or live class as the lists and cards show it; scheduleTime is its start (epoch millis). */
class UpcomingLiveModel {
    var id: Int? = null
    var title: String? = null
    var courseText: String? = null
    /**
     * A nullable Long, so a card without a start time reads as null rather than 0.
     */
    var scheduleTime: Long? = null
    var maxEditTime: Long? = null
    var isTrial: Int? = null
    var isAssignee: Int? = null
    var upcomingDotMenu: UpcomingDotMenu? = null
    var metadata: Metadata? = null
    var bgImageModel: BgImageModel? = null
    var liveCard: LiveCard? = null
    var emblem: Emblem? = null
    /**
     * emblem through emblem4 are five separate slots of the same Emblem shape.
     */
    var emblem1: Emblem? = null
    var emblem2: Emblem? = null
    var emblem3: Emblem? = null
    var emblem4: Emblem? = null
    var liveCourseListModel: LiveCourseListModel? = null

    class BgImageModel {
        var imgUrl: String? = null
        var bgColor: String? = null
    }

    /** A label of the card: text and colours (an empty background colour keeps the layout's), an icon. */
    class Emblem {
        var text: String? = null
        var color: String? = null
        /**
         * Non-null, unlike every other field, so readers never meet a null background colour here.
         */
        var bgColor: String = ""
        var icon: String? = null
        var iconUrl: String? = null
    }

    /**
     * canEdit appears twice, in the dot menu and in the metadata, as independent values.
     */
    class UpcomingDotMenu(val canEdit: Int? = null)

    class Metadata(val canEdit: Int? = null)

    class LiveCard {
        var text2: String? = null
        /**
         * The live card's button, using the same CtaModel as the home cards.
         */
        var cta: CtaModel? = null
    }

    /** The course a trial live class belongs to. */
    class LiveCourseListModel {
        var courseId: Int? = null
        var name: String? = null
    }
}
