/*
 * Holds one page of a folder's contents: child folders with their tags, attached files, an
 * optional external link and separate counts. Each list stays null when its key is absent.
 */
package co.classplus.app.data.model.freeresources

import co.classplus.app.data.model.base.NameId
import co.classplus.app.data.model.notices.history.Attachment

/** A folder of study material: free (batch 0) or a batch's, nested under its parent folder. */
class FolderModel {
    var id: Int = 0
    var name: String = ""
    var tags: ArrayList<NameId>? = null
    var createdByName: String? = null
}

/** A batch's external study-material link. */
class StudyMaterialModel {
    var batchStudyMaterialUrl: String? = null
    var name: String? = null
    var createdByName: String? = null
}

/** A page of a folder's contents: {"data": MultilevelFolder}. */
class MultilevelFolderResponse {
    var data: MultilevelFolder? = null

    class MultilevelFolder {
        var folders: ArrayList<FolderModel>? = null
        var attachments: ArrayList<Attachment>? = null
        var studyMaterialUrl: StudyMaterialModel? = null
        /**
         * Read from the answer, not computed from the lists, so a page's list may be shorter than
         * its count.
         */
        var foldersCount: Int = 0
        var attachmentsCount: Int = 0
    }
}
