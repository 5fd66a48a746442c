/*
 * Serves every profile screen through one pattern: each request builds a JSON body if needed, and
 * the private call extension then runs it. call subscribes on io and delivers on ui, unwraps the
 * reply's data object, and routes failures. A 4xx HTTP error shows the server's message. Any other
 * failure saves a lambda that repeats the same request, then hands the error to handleApiError,
 * whose retry comes back through retryRequest. Replies that arrive while no view is attached are
 * dropped.
 */
package co.classplus.app.ui.common.userprofile

import android.os.Bundle
import android.util.Base64
import co.classplus.app.data.model.studentprofile.UserProfileModel
import co.classplus.app.data.model.studentprofile.batch.BatchProgressModel
import co.classplus.app.data.model.studentprofile.info.InfoItemModel
import co.classplus.app.data.model.studentprofile.info.ProfileInfoModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import yi.SchedulerProvider

/**
 * Loads and changes a user's profile: the profile and its tabs, the info sections, edited
 * sections, documents, parents and the batches with progress. A value the server refuses shows
 * its message; any other failure offers a retry.
 */
class UserProfilePresenter<V : UserProfileView>(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable,
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable) {

    private val gson = Gson()
    /**
     * Holds the last failed non-4xx request, and only that one; a later failure overwrites it.
     */
    private var pendingRetry: (() -> Unit)? = null

    /**
     * Read on every call, so a retry uses the current token.
     */
    private fun token() = dataManager.getAccessToken()

    /** The signed-in user's own id, for a profile opened without one. */
    fun getOwnUserId(): Int = dataManager.getUserId()

    /**
     * loading shows and hides the view's loading state around the request; background loads and
     * the notification switch pass false.
     */
    private fun Single<JsonObject>.call(retry: () -> Unit, loading: Boolean, onSuccess: (JsonObject) -> Unit) {
        if (loading && isViewAttached) view.showLoading()
        compositeDisposable.add(subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui()).subscribe({
            if (!isViewAttached) return@subscribe
            if (loading) view.hideLoading()
            // A reply without a data object gives the callback an empty JsonObject rather than
            // null.
            onSuccess(it.getAsJsonObject("data") ?: JsonObject())
        }, {
            if (!isViewAttached) return@subscribe
            if (loading) view.hideLoading()
            val error = it as? RetrofitException
            // Only HTTP errors from 400 to 499 count as refused values, for example 422. A 500, a
            // timeout or a network failure goes to the retry path.
            if (error?.kind == RetrofitException.Kind.HTTP && error.statusCode in 400..499) {
                view.showError(error.getErrorMessage())
            } else {
                pendingRetry = retry
                handleApiError(it, null, null)
            }
        }))
    }

    override fun retryRequest(bundle: Bundle?, apiTag: String?) {
        // Runs the saved request once and clears it first, so a repeated retry signal does
        // nothing.
        pendingRetry?.also { pendingRetry = null }?.invoke()
    }

    fun loadProfile(userId: Int): Unit = dataManager.getUserProfile(token(), userId).call({ loadProfile(userId) }, false) {
        view.onProfileLoaded(gson.fromJson(it, UserProfileModel::class.java))
    }

    fun loadInfo(userId: Int): Unit = dataManager.getProfileInfo(token(), userId).call({ loadInfo(userId) }, false) {
        view.onInfoLoaded(gson.fromJson(it, ProfileInfoModel::class.java))
    }

    /** Sends the section's fields with their (edited) values. */
    fun saveSection(userId: Int, sectionId: Int, fields: List<InfoItemModel>) {
        val body = JsonObject().apply {
            add("fields", JsonArray().apply {
                // Body shape: {"fields": [{"key": k, "value": v}, …]}, one entry per field in the
                // given order.
                fields.forEach { field -> add(JsonObject().apply { addProperty("key", field.key); addProperty("value", field.value) }) }
            })
        }
        dataManager.updateProfileSection(token(), userId, sectionId, body).call({ saveSection(userId, sectionId, fields) }, true) {
            view.onSectionSaved()
        }
    }

    fun uploadDocument(userId: Int, key: String, fileName: String, content: ByteArray) {
        val body = JsonObject().apply {
            addProperty("key", key)
            addProperty("fileName", fileName)
            // NO_WRAP keeps the Base64 text on one line. The retry lambda holds the same byte
            // array, so the content stays in memory until a retry or a later failure replaces it.
            addProperty("content", Base64.encodeToString(content, Base64.NO_WRAP))
        }
        dataManager.uploadProfileDocument(token(), userId, body).call({ uploadDocument(userId, key, fileName, content) }, true) {
            // The stored document's address is read from the url field of data.
            view.onDocumentUploaded(key, it.get("url").asString)
        }
    }

    fun addParent(userId: Int, name: String, mobile: String) {
        val body = JsonObject().apply { addProperty("name", name); addProperty("mobile", mobile) }
        dataManager.addParent(token(), userId, body).call({ addParent(userId, name, mobile) }, true) { view.onParentsChanged() }
    }

    fun removeParent(userId: Int, parentId: Int): Unit =
        dataManager.removeParent(token(), userId, parentId).call({ removeParent(userId, parentId) }, true) { view.onParentsChanged() }

    fun loadBatches(userId: Int): Unit = dataManager.getBatchesProgress(token(), userId).call({ loadBatches(userId) }, false) {
        // The list is built from the batches array inside data.
        view.onBatchesLoaded(BatchProgressModel.listFrom(it.getAsJsonArray("batches")))
    }

    fun setBatchNotifications(userId: Int, batchId: Int, on: Boolean) {
        // The switch is sent as 1 or 0, not as a boolean.
        val body = JsonObject().apply { addProperty("notificationsOn", if (on) 1 else 0) }
        // Success needs no view update; only a failure is reported.
        dataManager.setBatchNotifications(token(), userId, batchId, body).call({ setBatchNotifications(userId, batchId, on) }, false) {}
    }
}
