/*
 * Holds one sent notice; attachments stays an empty list when the key is absent.
 */
package co.classplus.app.data.model.notices.history

/**
 * A notice sent to a batch, with its attachments.
 */
class NoticeHistoryItem {
    var id: Int = 0
    var title: String? = null
    var description: String? = null
    var createdAt: String? = null
    var attachments: ArrayList<Attachment> = ArrayList()
}
