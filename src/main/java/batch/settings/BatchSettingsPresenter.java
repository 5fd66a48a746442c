/*
 * Runs the network operations of a batch settings screen: archiving or unarchiving a batch,
 * changing a co-owner permission, removing a co-owner, loading the settings and deleting the
 * batch. Each call shows loading, sends the stored access token through DataManager on the io
 * scheduler, and handles the result on the ui scheduler. Its subscription goes into the shared
 * CompositeDisposable. Every handler returns at once if the view has been detached; otherwise it
 * hides loading and forwards the result. On a RetrofitException the handler packs the call's
 * arguments into a Bundle tagged with an api name for handleError, and retryPendingRequest reads
 * the same keys back to repeat the call.
 */
package batch.settings;

import android.os.Bundle;

import co.classplus.app.data.model.base.BaseResponseModel;
import co.classplus.app.data.model.batch.list.BatchCoownerSettings;
import co.classplus.app.data.model.batch.settings.BatchSettingsModel;
import co.classplus.app.data.model.batchV2.ArchiveBatchesResponse;
import co.classplus.app.data.model.login_signup_otp.OrganizationDetails;
import co.classplus.app.data.network.retrofit.RetrofitException;
import co.classplus.app.ui.base.BasePresenter;
import co.rios.vmkev.R;

import app.constants.Constants;

import io.reactivex.disposables.CompositeDisposable;
import data.DataManager;
import yi.SchedulerProvider;

import javax.inject.Inject;

public class BatchSettingsPresenter<V extends BatchSettingsView> extends BasePresenter<V> implements BatchSettingsContract<V> {

    @Inject
    public BatchSettingsPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    @Override
    public void archiveBatch(String batchCode, int isArchive, int isForcefully) {
        // getView() is called here without the attached check the handlers use, so a view must be
        // attached when this method is called.
        getView().showLoading();
        // The lambdas capture batchCode, isArchive and isForcefully so that the error handler can
        // store them for a retry.
        getCompositeDisposable().add(getDataManager().archiveBatch(getDataManager().getAccessToken(), buildArchiveRequest(batchCode, isArchive, isForcefully)).subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui()).subscribe(archiveResponse -> onArchiveSuccess(isForcefully,isArchive, archiveResponse), throwable ->
                        onArchiveError(batchCode, isArchive, isForcefully, throwable)));
    }

    /**
     * Only a RetrofitException shows the server message and stores the retry bundle under
     * "ARCHIVE_API". Any other throwable just hides loading.
     */
    private void onArchiveError(String batchCode, int isArchive, int isForcefully, Throwable throwable) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        getView().hideLoading();
        if (throwable instanceof RetrofitException) {
            getView().showError(((RetrofitException) throwable).getErrorMessage());
            Bundle bundle = new Bundle();
            bundle.putString("param_batch_code", batchCode);
            bundle.putInt("PARAM_IS_ARCHIVE", isArchive);
            bundle.putInt("PARAM_IS_FORCE", isForcefully);
            handleError((RetrofitException) throwable, bundle, "ARCHIVE_API");
        }
    }

    private void onArchiveSuccess(int isForcefully, int isArchive, ArchiveBatchesResponse archiveBatchesResponse) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        getView().hideLoading();
        // A toast appears only for a forced call. For example, isForcefully=1 and isArchive=0
        // shows batch_unarchived, while isForcefully=0 shows nothing. The view still receives the
        // response data and the flag in both cases.
        if (isForcefully == 1) {
            if (isArchive == 1)
                getView().showToast(R.string.batch_archived);
            else
                getView().showToast(R.string.batch_unarchived);
        }
        getView().onArchiveResponse(archiveBatchesResponse.getData(), isForcefully);
    }

    @Override
    public void updatePermission(String batchCode, BatchCoownerSettings.PERMISSIONS permission, boolean value) {
        getView().showLoading();
        getCompositeDisposable().add(getDataManager().updateBatchCoownerPermission(getDataManager().getAccessToken(), batchCode, buildPermissionRequest(permission, value))
                .subscribeOn(getSchedulerProvider().io()).observeOn(getSchedulerProvider().ui()).subscribe(baseResponseModel ->
                        onPermissionUpdateSuccess(permission, baseResponseModel), throwable ->
                        onPermissionUpdateError(permission, batchCode, value, throwable)));
    }

    /**
     * Builds a one-property body keyed by the permission's value string. For example, value=true
     * gives {"<permission value>": 1} and false gives 0.
     */
    public final com.google.gson.JsonObject buildPermissionRequest(BatchCoownerSettings.PERMISSIONS permission, boolean value) {
        com.google.gson.JsonObject object = new com.google.gson.JsonObject();
        object.addProperty(permission.getValue(), (value) ? 1 : 0);
        return object;
    }

    /**
     * The view is told the update failed for any throwable, before the type check. Only a
     * RetrofitException then goes to handleError with the retry bundle.
     */
    private void onPermissionUpdateError(BatchCoownerSettings.PERMISSIONS permission, String batchCode, boolean value, Throwable throwable) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        getView().hideLoading();
        getView().onPermissionUpdateFailed(permission);
        Bundle bundle = new Bundle();
        bundle.putString("param_batch_code", batchCode);
        bundle.putSerializable("param_permission", permission);
        bundle.putBoolean("param_permission_value", value);
        if (throwable instanceof RetrofitException) {
            handleError((RetrofitException) throwable, bundle, "Update_Permission_API");
        }
    }

    private void onPermissionUpdateSuccess(BatchCoownerSettings.PERMISSIONS permission, BaseResponseModel baseResponseModel) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        getView().hideLoading();
        getView().onPermissionUpdated(permission);
    }

    @Override
    public void deleteCoowner(int batchId, int coownerId) {
        getView().showLoading();
        getCompositeDisposable().add(getDataManager().deleteBatchCoowner(getDataManager().getAccessToken(), batchId, buildCoownerRequest(coownerId))
                .subscribeOn(getSchedulerProvider().io()).observeOn(getSchedulerProvider().ui()).subscribe(baseResponseModel ->
                        onDeleteCoownerSuccess(baseResponseModel), throwable ->
                        onDeleteCoownerError(batchId, coownerId, throwable)));
    }

    /**
     * coownerId=42 gives {"coownerId":42}. The batch id is passed to the DataManager call as its
     * own argument, not in this body.
     */
    public final com.google.gson.JsonObject buildCoownerRequest(int coownerId) {
        com.google.gson.JsonObject object = new com.google.gson.JsonObject();
        object.addProperty("coownerId", coownerId);
        return object;
    }

    private void onDeleteCoownerError(int batchId, int coownerId, Throwable throwable) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        getView().hideLoading();
        if (throwable instanceof RetrofitException) {
            getView().showError(((RetrofitException) throwable).getErrorMessage());
            Bundle bundle = new Bundle();
            bundle.putInt("param_batch_id", batchId);
            bundle.putInt("param_cowner_id", coownerId);
            handleError((RetrofitException) throwable, bundle, "DELETE_COWNER_API");
        }
    }

    private void onDeleteCoownerSuccess(BaseResponseModel baseResponseModel) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        getView().hideLoading();
        getView().onCoownerDeleted(baseResponseModel.getMessage());
    }

    @Override
    public boolean hasResourcesFeature() {
        OrganizationDetails organizationDetails = getOrganizationDetails();
        // A missing organization gives false. Otherwise the result is true only when the resources
        // flag equals the YES answer value.
        return organizationDetails != null ? (organizationDetails.getIsResourcesFeature() == Constants.Answer.YES.getValue()) : false;
    }

    @Override
    public void fetchBatchSettings(String batchCode) {
        getView().showLoading();
        getCompositeDisposable().add(getDataManager().getBatchSettings(getDataManager().getAccessToken(), batchCode).subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(batchSettingsModel -> onBatchSettingsSuccess(batchSettingsModel),
                        throwable -> onBatchSettingsError(batchCode, throwable)));
    }

    @Override
    public boolean isCurrentUserId(int userId) {
        // Compares against the user id held by the DataManager.
        return userId == getDataManager().getUserId();
    }

    @Override
    public void deleteBatch(String batchCode) {
        getView().showLoading();
        getCompositeDisposable().add(getDataManager().deleteBatch(getDataManager().getAccessToken(), batchCode).subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui()).subscribe(baseResponseModel -> onDeleteBatchSuccess(baseResponseModel),
                        throwable -> onDeleteBatchError(batchCode, throwable)));
    }

    /**
     * No message is shown here. The RetrofitException and the batch code go to handleError under
     * "Delete_Batch_API".
     */
    private void onDeleteBatchError(String batchCode, Throwable throwable) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        getView().hideLoading();
        Bundle bundle = new Bundle();
        bundle.putString("param_batch_code", batchCode);
        if (throwable instanceof RetrofitException) {
            handleError((RetrofitException) throwable, bundle, "Delete_Batch_API");
        }
    }

    private void onDeleteBatchSuccess(BaseResponseModel baseResponseModel) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        getView().hideLoading();
        getView().onBatchDeleted();
    }

    @Override
    public void retryPendingRequest(Bundle bundle, String api) {
        // Matching is exact and case-sensitive, and api must not be null. An unknown name does
        // nothing. Each branch reads the keys its error handler wrote, mixed casing included: for
        // example, "ARCHIVE_API" reads "PARAM_IS_ARCHIVE" beside "param_batch_code".
        if (api.equals("Batch_Settings_API")) {
            fetchBatchSettings(bundle.getString("Batch_Settings_API"));
        } else if (api.equals("Update_Permission_API")) {
            updatePermission(bundle.getString("param_batch_code"), (BatchCoownerSettings.PERMISSIONS) bundle.getSerializable("param_permission"), bundle.getBoolean("param_permission_value"));
        } else if (api.equals("Delete_Batch_API")) {
            deleteBatch(bundle.getString("param_batch_code"));
        }else if (api.equals("ARCHIVE_API")) {
            // Bundle.getInt returns 0 for a missing key, so a bundle without these entries retries
            // with isArchive=0 and isForcefully=0.
            archiveBatch(bundle.getString("param_batch_code"),bundle.getInt("PARAM_IS_ARCHIVE"),bundle.getInt("PARAM_IS_FORCE"));
        }else if (api.equals("DELETE_COWNER_API")) {
            deleteCoowner(bundle.getInt("param_batch_id"),bundle.getInt("param_cowner_id"));
        }
    }

    private void onBatchSettingsSuccess(BatchSettingsModel batchSettingsModel) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        getView().hideLoading();
        // Only the inner settings object reaches the view, not the whole response model.
        getView().onBatchSettingsFetched(batchSettingsModel.getBatchSettings());
    }

    private void onBatchSettingsError(String batchCode, Throwable throwable) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        getView().hideLoading();
        Bundle bundle = new Bundle();
        // The key equals the api name. retryPendingRequest reads it back under the same string.
        bundle.putString("Batch_Settings_API", batchCode);
        if (throwable instanceof RetrofitException) {
            handleError((RetrofitException) throwable, bundle, "Batch_Settings_API");
        }
    }

    /**
     * For example, ("B1", 1, 0) gives {"batchCode":"B1","isArchive":1,"isForcefully":0}.
     */
    public final com.google.gson.JsonObject buildArchiveRequest(String batchCode,int isArchive, int isForcefully) {
        com.google.gson.JsonObject object = new com.google.gson.JsonObject();
        object.addProperty("batchCode", batchCode);
        object.addProperty("isArchive", isArchive);
        object.addProperty("isForcefully", isForcefully);
        return object;
    }

}
