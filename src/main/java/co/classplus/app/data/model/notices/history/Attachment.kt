/*
 * Holds a file attached to a notice or homework; pathUri is transient, so Gson leaves it out and
 * any JSON copy, such as a parcelled AssignmentDetail, comes back without it.
 */
package co.classplus.app.data.model.notices.history

import android.net.Uri

/**
 * A file attached to a notice or a homework, kept on the server at url (blank until uploaded);
 * a homework's new file also has its path on the device (id -1 until on the server).
 */
class Attachment {
    var id: Int = 0
    var fileName: String = ""
    var url: String = ""
    /** The picked file on the device before it is uploaded. */
    var localPath: String = ""
    /** Constants.UploadStatus: 0 not uploaded, 1 uploaded, 2 failed. */
    var isUploaded: Int = 0
    @Transient
    var pathUri: Uri? = null
}
