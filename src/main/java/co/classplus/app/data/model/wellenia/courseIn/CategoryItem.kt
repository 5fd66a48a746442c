/*
 * Holds one category chip. isSelected is a nullable Int, null when the answer omits it.
 */
package co.classplus.app.data.model.wellenia.courseIn

/** A course category to pick; isSelected is 1 for the chosen one. */
class CategoryItem {
    var name: String? = null
    var iconUrl: String? = null
    var isSelected: Int? = null
}
