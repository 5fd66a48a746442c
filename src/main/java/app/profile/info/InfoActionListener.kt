/*
 * Actions the profile info list forwards to its host for taps on section headers, edit and upload
 * buttons, contact fields and parent rows.
 */
package app.profile.info

import co.classplus.app.data.model.studentprofile.info.InfoAdapterModel
import co.classplus.app.data.model.studentprofile.info.InfoItemModel

/** What the profile's info tab does for taps on its sections and fields. */
interface InfoActionListener {
    fun onSectionHeaderClicked(position: Int)
    fun onEditSectionClicked(section: InfoAdapterModel, position: Int)
    /** position is the section's place in the outer list. */
    fun onDocumentUploadClicked(position: Int, field: InfoItemModel)
    /** type is a Constants.FieldType value: MOBILE (call), SMS or EMAIL. */
    fun onContactAction(type: String, value: String?)
    /**
     * Called for a parent row's SMS action, apart from onContactAction.
     */
    fun onParentSmsClicked(parent: InfoItemModel)
    fun onMoreOptionsClicked(parent: InfoItemModel)
    /**
     * userId may be null; the handler decides what a missing id means.
     */
    fun onProfileClicked(userId: Int?)
    fun onAddParentClicked()
}
