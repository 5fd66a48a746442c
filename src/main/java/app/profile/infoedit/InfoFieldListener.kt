/*
 * Callbacks from the profile edit form, for field changes and for opening a field's document.
 */
package app.profile.infoedit

import co.classplus.app.data.model.studentprofile.info.InfoItemModel

/** What the edit form does when a field changes or a document is opened. */
interface InfoFieldListener {
    /**
     * focusChanged tells whether the update came with the field losing or gaining focus, rather
     * than from typing.
     */
    fun onFieldUpdated(position: Int, item: InfoItemModel, focusChanged: Boolean)
    fun openDocument(item: InfoItemModel)
}
