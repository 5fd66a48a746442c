/*
 * Plain mutable holder whose contentCount starts at 0.
 */
package model

/**
 * A topic of study content, with the number of items it holds.
 */
class ContentTopic {
    var id: String? = null
    var name: String? = null
    var contentCount: Int = 0
}
