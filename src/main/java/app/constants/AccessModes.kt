package app.constants

/**
 * Shared modes of content access.
 */
class AccessModes {

    enum class VideoType(val type: String) {
        YOUTUBE_NEW("youtube_new"),
        YOUTUBE_HTML("youtube_html"),
        YOUTUBE_EXO("youtube_exo")
    }

    /** How a batch is taught; the value is sent to the server. */
    enum class Mode(val value: Int) {
        OFFLINE(1)
    }
}
