/*
 * Holds the state of one folder screen and the requests made from it, and reports each request
 * through its own LiveData as loading, then success or error. The screen sets the batch id, view
 * type and folder id before loading, and these shape every request. Folder pages build up in
 * private lists across calls, and offset and hasMore drive the next page. All subscriptions share
 * one CompositeDisposable, which is disposed when the ViewModel is cleared.
 */
package app.freeresources.ui

import android.content.pm.PackageManager
import android.Manifest
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.common.ApiException
import app.constants.Constants
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.base.BatchBaseModel
import co.classplus.app.data.model.base.NameId
import co.classplus.app.data.model.batch.list.BatchCoownerSettings
import co.classplus.app.data.model.freeresources.FolderModel
import co.classplus.app.data.model.freeresources.MultilevelFolderResponse.MultilevelFolder
import co.classplus.app.data.model.notices.history.Attachment
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.Resource
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import yi.SchedulerProvider

/**
 * The data of a study-material folder (free resources or a batch's): its folders and files page
 * by page (each page delivers everything loaded so far), search, sort and tag filter, the batch's
 * external link, folder and file deletion, renaming, saving uploaded files and the batch's tags.
 */
class StudyMaterialViewModel(val dataManager: DataManager, private val schedulerProvider: SchedulerProvider) : ViewModel() {

    class LoggedInUser(val id: Int)

    class TagsData(val list: ArrayList<NameId>?)

    /**
     * updatedName and responseMessage come from the response. renamedItemPosition is the adapter
     * position the screen passed in, so it can update that row.
     */
    class RenameData(val updatedName: String?, val renamedItemPosition: Int, val responseMessage: String?)

    /**
     * The Boolean is true when the page was appended and false when it replaced the list after a
     * reset.
     */
    val folderStatus = MutableLiveData<Resource<Pair<MultilevelFolder?, Boolean>>>()
    /**
     * Carries the new link and the caller's isEdit flag. A deletion posts (null, false).
     */
    val linkStatus = MutableLiveData<Resource<Pair<String?, Boolean>>>()
    val deleteFolderStatus = MutableLiveData<Resource<FolderModel>>()
    val deleteAttachmentStatus = MutableLiveData<Resource<Attachment>>()
    val updateFolderStatus = MutableLiveData<Resource<Boolean>>()
    val tagsStatus = MutableLiveData<Resource<TagsData>>()
    val renameStatus = MutableLiveData<Resource<RenameData>>()

    var filterVisible = true
    /**
     * isLoading is true from a folder request until its answer. hasMore is cleared on reset and
     * then set from each page's response.
     */
    var isLoading = false
    var hasMore = false
    private var batchId = 0
    private var viewType = 0
    private var folderId = 0
    private var offset = 0
    /**
     * Hold every folder and file loaded since the last reset.
     */
    private val folders = ArrayList<FolderModel>()
    private val attachments = ArrayList<Attachment>()
    private val disposables = CompositeDisposable()
    private val gson = Gson()

    /**
     * Read from the DataManager on every access, so the role checks below always use the current
     * user.
     */
    private val userType get() = dataManager.getUserType()
    val isGuest get() = userType == Constants.UserRole.GUEST.value
    val isTutor get() = userType == Constants.UserRole.TUTOR.value
    /** A parent's account: the material is for the child's own account. */
    val isChildAccount get() = userType == Constants.UserRole.PARENT.value
    val loggedInUser get() = LoggedInUser(dataManager.getUserId())

    fun setBatchId(id: Int) {
        batchId = id
    }

    fun setViewType(type: Int) {
        viewType = type
    }

    fun setFolderId(id: Int) {
        folderId = id
    }

    /**
     * Only view type 1 sends the batch id. Free resources, or any other type, send 0. For example,
     * viewType 0 with batchId 12 gives 0.
     */
    private val resourceBatchId get() = if (viewType == 1) batchId else 0

    fun isFreeEditAllowed() = isTutor

    fun isBatchEditAllowed(batch: BatchBaseModel?, settings: BatchCoownerSettings?) = isTutor && batch != null

    /**
     * Returns the given permissions unchanged, as an array.
     */
    fun buildPermissionRequests(vararg permissions: String): Array<String> = arrayOf(*permissions)

    /**
     * Checked against the application context, so no activity is needed.
     */
    fun hasStoragePermission() = ContextCompat.checkSelfPermission(ClassplusApplication.context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

    private fun token() = dataManager.getAccessToken()

    /**
     * A RetrofitException is passed through as it is. Any other throwable is wrapped as an
     * unexpected error first.
     */
    private fun error(e: Throwable) = ApiException(e as? RetrofitException ?: RetrofitException.unexpectedError(e))

    /**
     * Shared by all requests except the folder load. It posts loading, runs the request on io, and
     * delivers on the ui scheduler so the LiveData is set on the main thread. The response's
     * "data" object goes to map, or an empty object if it is missing, and a failure becomes an
     * error state.
     */
    private fun <T> call(request: Single<JsonObject>, live: MutableLiveData<Resource<T>>, map: (JsonObject) -> T) {
        live.value = Resource.loadingState()
        disposables.add(request.subscribeOn(schedulerProvider.ioScheduler()).observeOn(schedulerProvider.uiScheduler())
            .subscribe({ live.value = Resource.successState(map(it.getAsJsonObject("data") ?: JsonObject())) },
                { live.value = Resource.errorState(error(it)) }))
    }

    /**
     * A reset clears offset and hasMore before the request, but the lists are cleared only on
     * success. A failed reset therefore keeps the rows that were shown before.
     */
    fun loadFolders(reset: Boolean, tagIds: String?, search: String?, sortBy: String?) {
        if (reset) {
            offset = 0
            hasMore = false
        }
        isLoading = true
        folderStatus.value = Resource.loadingState()
        // Asks for up to PAGE_SIZE items starting at offset, filtered by the search, sort and tag
        // ids.
        disposables.add(dataManager.getStudyFolders(token(), resourceBatchId, folderId, offset, PAGE_SIZE, search, sortBy, tagIds)
            .subscribeOn(schedulerProvider.ioScheduler()).observeOn(schedulerProvider.uiScheduler())
            .subscribe({ response ->
                isLoading = false
                val data = response.getAsJsonObject("data")
                val page = gson.fromJson(data, MultilevelFolder::class.java)
                if (reset) {
                    folders.clear()
                    attachments.clear()
                }
                page.folders?.let { folders.addAll(it) }
                page.attachments?.let { attachments.addAll(it) }
                // The offset moves by the total number of items received. From 0, a page of 5
                // folders and 15 files gives 20, and the next request starts at 20.
                offset += (page.folders?.size ?: 0) + (page.attachments?.size ?: 0)
                // A missing "hasMore" counts as no further pages.
                hasMore = data?.get("hasMore")?.asBoolean == true
                // The page is sent carrying copies of everything loaded so far. Later pages then
                // change only the private lists, not the lists already delivered to the screen.
                page.folders = ArrayList(folders)
                page.attachments = ArrayList(attachments)
                folderStatus.value = Resource.successState(Pair(page, !reset))
            }, {
                isLoading = false
                folderStatus.value = Resource.errorState(error(it))
            }))
    }

    /**
     * The saved link is read from batchStudyMaterialUrl in the response. isEdit is passed back
     * unchanged.
     */
    fun addExternalLink(link: String, isEdit: Boolean) = call(dataManager.setStudyLink(token(), JsonObject().apply {
        addProperty("batchId", batchId)
        addProperty("url", link)
    }), linkStatus) { Pair(it.get("batchStudyMaterialUrl")?.asString, isEdit) }

    fun deleteExternalLink() = call(dataManager.deleteStudyLink(token(), batchId), linkStatus) { Pair<String?, Boolean>(null, false) }

    /**
     * Success gives back the folder that was passed in, so the screen knows which row to drop.
     */
    fun deleteFolder(isFree: Boolean, folder: FolderModel, parentFolderId: Int) =
        call(dataManager.deleteStudyFolder(token(), folder.id), deleteFolderStatus) { folder }

    /**
     * Success gives back the attachment that was passed in.
     */
    fun deleteAttachment(folderId: Int, attachment: Attachment) =
        call(dataManager.deleteStudyAttachment(token(), attachment.id), deleteAttachmentStatus) { attachment }

    /**
     * Each file is sent with only its url and fileName, under the current folder and resource
     * batch id. Success maps to true.
     */
    fun updateAttachments(list: ArrayList<Attachment>) = call(dataManager.saveStudyAttachments(token(), JsonObject().apply {
        addProperty("batchId", resourceBatchId)
        addProperty("folderId", folderId)
        add("attachments", JsonArray().also { array ->
            list.forEach { attachment -> array.add(JsonObject().apply { addProperty("url", attachment.url); addProperty("fileName", attachment.fileName) }) }
        })
    }), updateFolderStatus) { true }

    /**
     * The name shown after success comes from the response, not from newName. Compare the
     * adapter's updateFolderName(name, position).
     */
    fun renameAttachment(attachment: Attachment, newName: String, position: Int) =
        call(dataManager.renameStudyAttachment(token(), attachment.id, JsonObject().apply { addProperty("fileName", newName) }), renameStatus) {
            RenameData(it.get("fileName")?.asString, position, it.get("message")?.asString)
        }

    /** Loads the tags to filter by (the batch's; batchCode names the same batch). */
    fun applyFilter(batchCode: String) = call(dataManager.getStudyTags(token(), resourceBatchId), tagsStatus) {
        // A missing "list" array gives an empty tag list.
        TagsData(ArrayList(gson.fromJson(it.getAsJsonArray("list") ?: JsonArray(), Array<NameId>::class.java).toList()))
    }

    override fun onCleared() = disposables.dispose()

    companion object {
        // The largest number of items asked for in one folder request.
        const val PAGE_SIZE = 20
    }
}
