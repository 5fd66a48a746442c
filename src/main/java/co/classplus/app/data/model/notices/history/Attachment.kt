package co.classplus.app.data.model.notices.history

/**
 * A file attached to a notice, kept on the server at url.
 */
class Attachment {
    var id: Int = 0
    var fileName: String = ""
    var url: String = ""
    /** The picked file on the device before it is uploaded. */
    var localPath: String = ""
    /** Constants.UploadStatus: 0 not uploaded, 1 uploaded, 2 failed. */
    var isUploaded: Int = 0
}
