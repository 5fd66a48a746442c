/*
 * Holds a live class, its room state and the course of a trial class as read-only values, so any
 * change means a new object. Every parameter of LiveSession, LiveOrgSettings, LiveRoom and the
 * course parts has a default, so Kotlin also generates a no-argument constructor for each that
 * applies those defaults, such as a handRaiseLimit of 1.
 */
package co.classplus.app.data.model.live

import co.classplus.app.data.model.antmedia.CreatedPollData
import co.classplus.app.data.model.antmedia.Messages
import co.classplus.app.data.model.antmedia.RoomParticipants
import co.classplus.app.data.model.antmedia.SelectedPollOption
import co.classplus.app.data.model.hms.HMSMetaDataValues

/** A live class: its stream, provider (0 AMS, 2 100ms) and the rules of its room. */
class LiveSession(
    val id: Int = 0,
    val title: String? = null,
    /** upcoming, live or ended */
    val status: String? = null,
    val hlsUrl: String? = null,
    val provider: Int = 0,
    val isTrial: Int = 0,
    val isWaitingRoom: Int = 0,
    val isZeroLag: Int = 0,
    val handRaiseLimit: Int = 1,
    val isCountHidden: Int = 0,
    val sessionCount: Int? = null,
    val orgSettings: LiveOrgSettings? = null,
)

/** The organisation's live-class settings. */
class LiveOrgSettings(val isLiveClassShareEnabled: Int? = null)

/** The room as the server keeps it. */
class LiveRoom(
    val participants: List<RoomParticipants>? = null,
    val messages: List<Messages>? = null,
    val pinnedMessage: String? = null,
    val settings: HMSMetaDataValues? = null,
    val connections: List<String>? = null,
    val roles: List<String>? = null,
    val poll: CreatedPollData? = null,
    /** The poll's answers once its results may be shown: the user's own first. */
    val pollResults: List<SelectedPollOption>? = null,
)

/** The course of a trial or demo class. */
class CourseResponse(val data: CourseData)

/**
 * Unlike the classes around it, CourseData and CourseResponse each have a parameter with no
 * default, so Kotlin gives them no no-argument constructor.
 */
class CourseData(val course: Course)

/**
 * Reached as CourseResponse.data.course; each of its parts is optional and defaults to null.
 */
class Course(
    val details: CourseInfo? = null,
    val durationText: IconText? = null,
    val resourseDataText: IconText? = null,
    val metaData: CourseMeta? = null,
)

class CourseInfo(val name: String? = null, val description: String? = null, val imageUrl: String? = null, val url: String? = null)

/**
 * Serves both the course's duration line and its resource line.
 */
class IconText(val iconUrl: String? = null, val heading: String? = null, val subHeading: String? = null)

class CourseMeta(val couponEmblem: CouponEmblem? = null)

class CouponEmblem(val iconUrl: String? = null, val text: String? = null)
