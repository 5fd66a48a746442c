/*
 * Holds one help video as listed in BatchDetailsResponse's helpVideos; every field stays null when
 * absent.
 */
package co.classplus.app.data.model.jwplayer

/**
 * A help video of the organisation: the action it explains (a Constants.ShortcutType value), the
 * card's text and the video's link.
 */
class HelpVideoData {
    var type: String? = null
    var buttonText: String? = null
    var link: String? = null
}
