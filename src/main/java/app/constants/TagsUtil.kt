package app.constants

import co.classplus.app.data.model.base.NameId

/** The tags a filter sends: the selected tags' ids. */
object TagsUtil {
    /** The selected tags' ids joined by commas, or null when none is selected. */
    @JvmStatic
    fun getSelectedTagIds(tags: ArrayList<NameId>): String? = tags.filter { it.isSelected }.takeIf { it.isNotEmpty() }?.joinToString(",") { it.id.toString() }
}
