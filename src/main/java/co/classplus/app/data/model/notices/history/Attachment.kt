package co.classplus.app.data.model.notices.history

import android.net.Uri

/**
 * A file attached to a notice or a homework, kept on the server at url (blank until uploaded);
 * a homework's new file also has its path on the device (id -1 until on the server).
 */
class Attachment {
    var id: Int = 0
    var fileName: String? = null
    var url: String = ""
    var localPath: String = ""
    @Transient
    var pathUri: Uri? = null
}
