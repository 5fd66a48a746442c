/*
 * Lists every callback UserProfilePresenter makes, each with an empty default body. The activity
 * and each tab fragment implement the interface and override only the callbacks for what they
 * show; the others do nothing.
 */
package co.classplus.app.ui.common.userprofile

import co.classplus.app.data.model.studentprofile.UserProfileModel
import co.classplus.app.data.model.studentprofile.batch.BatchProgressModel
import co.classplus.app.data.model.studentprofile.info.ProfileInfoModel
import co.classplus.app.ui.base.MvpView

/** The profile screens as UserProfilePresenter sees them; each screen overrides what it shows. */
interface UserProfileView : MvpView {
    fun onProfileLoaded(profile: UserProfileModel) = Unit
    fun onInfoLoaded(info: ProfileInfoModel) = Unit
    fun onSectionSaved() = Unit
    /** A document was stored; url is where the server serves it. */
    fun onDocumentUploaded(key: String, url: String) = Unit
    fun onParentsChanged() = Unit
    fun onBatchesLoaded(batches: ArrayList<BatchProgressModel>) = Unit
}
