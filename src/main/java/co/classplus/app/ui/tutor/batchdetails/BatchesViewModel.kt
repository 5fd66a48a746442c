/*
 * Fetches the user's batches, or one batch's details, from the DataManager and publishes each as a
 * Resource in its own LiveData. Both loads run through the shared load extension: they go out on
 * the io scheduler, return on the ui scheduler, and their subscriptions sit in one
 * CompositeDisposable that onCleared disposes. The role and owner checks read only stored user
 * values and make no request.
 */
package co.classplus.app.ui.tutor.batchdetails

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.constants.Constants
import co.classplus.app.data.model.base.BatchBaseModel
import co.classplus.app.data.model.batch.BatchDetailsResponse
import co.classplus.app.ui.base.Resource
import data.DataManager
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import yi.SchedulerProvider

/**
 * The data of the batch screens: the user's batches, and one batch's details (the user's co-owner
 * permissions, its class timings; the help videos that come with them are stored for the tabs).
 */
class BatchesViewModel(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider,
) : ViewModel() {

    val batches = MutableLiveData<Resource<List<BatchBaseModel>>>()
    val details = MutableLiveData<Resource<BatchDetailsResponse.BatchDetails>>()
    private val disposables = CompositeDisposable()

    /**
     * The loading state is set before subscribing, so observers see it first. Two overlapping
     * calls both write the same target, and whichever finishes last sets the value.
     */
    private fun <T> Single<T>.load(target: MutableLiveData<Resource<T>>) {
        target.value = Resource.loadingState()
        disposables.add(subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.ui())
            .subscribe({ target.value = Resource.successState(it) }, { target.value = Resource.errorState(it) }))
    }

    fun loadBatches() = dataManager.getBatches(dataManager.getAccessToken()).map<List<BatchBaseModel>> { it.data }.load(batches)

    /**
     * A null data throws inside map, which reaches the error branch as errorState. Help videos are
     * saved only when data is present, before details is set.
     */
    fun loadDetails(batchCode: String?) = dataManager.getBatchDetails(dataManager.getAccessToken(), batchCode)
        .map { response -> response.data!!.also { dataManager.saveHelpVideos(it.helpVideos) } }.load(details)

    fun isTutor() = dataManager.getUserType() == Constants.UserRole.TUTOR.value

    fun isOwner(batch: BatchBaseModel?) = batch?.ownerId == dataManager.getUserId()

    override fun onCleared() {
        disposables.dispose()
    }
}
