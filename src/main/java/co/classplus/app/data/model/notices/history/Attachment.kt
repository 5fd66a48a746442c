package co.classplus.app.data.model.notices.history

/**
 * A file attached to a notice, kept on the server at url.
 */
class Attachment {
    var id: Int = 0
    var fileName: String? = null
    var url: String? = null
}
