/*
 * Plain holder for one content item. id has no setter here, so only getId exposes it.
 */
package model

/**
 * A piece of study content: type is a Constants.ContentType value; localPath is set once its file
 * is kept on the device.
 */
class ContentItem {
    private var id: String? = null
    var topicId: String? = null
    var title: String? = null
    var type: Int = 0
    var fileUrl: String? = null
    var viewedAt: String? = null
    var localPath: String? = null

    fun getId(): String? = id
}
