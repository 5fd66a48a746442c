/*
 * Defines the home-card building blocks parsed from the server. CardResponseModel is one wide card
 * with every field nullable, and each card kind reads only the fields it shows, so the rest stay
 * null. The smaller parts (labels, buttons, view-all links, footers and tags) are reused by other
 * sections too, and their links are DeeplinkModel values. The remaining classes hold
 * single-purpose cards: featured, continue-watching and live sessions.
 */
package co.classplus.app.data.model.wellenia

import co.classplus.app.data.model.common.deeplink.DeeplinkModel

/**
 * One card of a home section, as the server sends it; each card kind reads the fields it shows.
 */
class CardResponseModel {
    var heading: String? = null
    var subHeading: String? = null
    var title: String? = null
    var text: String? = null
    var imageUrl: String? = null
    /**
     * image and imageUrl are two separate fields, and neither falls back to the other here.
     */
    var image: String? = null
    var color: String? = null
    var description: String? = null
    var descriptionIcon: String? = null
    var descriptionColor: String? = null
    var emblemBgColor: String? = null
    /**
     * A nullable Int rather than a Boolean, null when the answer omits it.
     */
    var isSelected: Int? = null
    var deeplink: DeeplinkModel? = null
    var cta: CtaModel? = null
    var cta2: CtaModel? = null
    var viewAll: ViewAllModel? = null
    var footer: FooterModel? = null
    /**
     * footer, footer1 and footer2 are three independent slots of the same shape.
     */
    var footer1: FooterModel? = null
    var footer2: FooterModel? = null
    var emblem: EmblemModel? = null
    var emblem1: EmblemModel? = null
    var emblem2: EmblemModel? = null
    var emblem3: EmblemModel? = null
    var emblem4: EmblemModel? = null
    var emblem5: EmblemModel? = null
    /**
     * Seven emblem slots, emblem through emblem6, each an EmblemModel.
     */
    var emblem6: EmblemModel? = null
    var tagsArray: ArrayList<TagModel>? = null
    /**
     * Dates and times stay as the strings the server sends; nothing here parses them.
     */
    var startDate: String? = null
    var endDate: String? = null
    var startTime: String? = null
    var endTime: String? = null
    var statusType: String? = null
    var statusText: String? = null
    /**
     * Elements of unknown shape: Gson fills Any with its own maps, lists, numbers and strings, so
     * readers must convert them before use.
     */
    var threeDotMenu: List<Any>? = null
    /** A request card's answer: 1 accepted, 2 rejected, none while unanswered. */
    var responseStatus: Int? = null
}

/** A small label: text and colours, sometimes an icon, a value, a date or a link. */
class EmblemModel {
    var text: String? = null
    var color: String? = null
    var bgColor: String? = null
    var icon: String? = null
    var value: String? = null
    var deeplink: DeeplinkModel? = null
    /**
     * A nullable Long, null for labels that carry no date.
     */
    var epoch1: Long? = null
    /**
     * An Int flag, null when the answer omits it.
     */
    var isTextStrike: Int? = null
}

/** A card's button. */
class CtaModel {
    var text: String? = null
    var color: String? = null
    var bgColor: String? = null
    var icon: String? = null
    var deeplink: DeeplinkModel? = null
}

/** A section's "view all" link. */
class ViewAllModel {
    var text: String? = null
    var color: String? = null
    var deeplink: DeeplinkModel? = null
}

/** A card's footer line: text, icon, an optional date range (epoch millis) and link. */
class FooterModel {
    var heading: String? = null
    var txt: String? = null
    var text1: String? = null
    var icon: String? = null
    /**
     * The range ends as nullable Longs, null when the footer has no dates.
     */
    var epoch1: Long? = null
    var epoch2: Long? = null
    var deeplink: DeeplinkModel? = null
}

/** A tag chip or corner tag. */
class TagModel {
    var text: String? = null
    var heading: String? = null
    var color: String? = null
    var bgColor: String? = null
    var bgTriangleColor: String? = null
}

/** A featured card: picture, star icon, footer heading and corner tag. */
class CarouselFeaturedCardContentModel {
    /**
     * The picture url, unlike CardResponseModel, which names its picture imageUrl.
     */
    var url: String? = null
    var starUrl: String? = null
    var footer: FooterModel? = null
    var tag: TagModel? = null
    var deeplink: DeeplinkModel? = null
}

/** Content to continue: progress in percent. */
class ContentResponseModel {
    var heading: String? = null
    var subHeading: String? = null
    var icon: String? = null
    var imageUrl: String? = null
    /**
     * Stays 0 when the answer omits it.
     */
    var progress: Int = 0
    var deeplink: DeeplinkModel? = null
}

/** A live session card. */
class LiveClassResponse {
    var heading: String? = null
    var imageUrl: String? = null
    var deeplink: DeeplinkModel? = null
    /**
     * These four use the course Label shape, not EmblemModel, so they carry txt and an epoch
     * range.
     */
    var emblem1: co.classplus.app.data.model.videostore.course.Label? = null
    var emblem2: co.classplus.app.data.model.videostore.course.Label? = null
    var emblem3: co.classplus.app.data.model.videostore.course.Label? = null
    var emblem4: co.classplus.app.data.model.videostore.course.Label? = null
}
