/*
 * Loads a student's detail for a homework, sends the student a reminder and updates their status.
 * Each call goes through the data manager as one request that runs on the io scheduler and is
 * observed on the ui scheduler. Every request shows the loading view before it subscribes, and its
 * callbacks hide it again, but only while a view is attached. When a call fails, the homework id
 * and student id go into a bundle with a request code, so retryRequest can replay the same call.
 * Small string helpers shape thumbnail urls and file names.
 */
package homework.ui;

import android.os.Bundle;

import co.classplus.app.data.model.base.BaseResponseModel;
import co.classplus.app.data.model.homework.AssignmentStudentDetailModel;
import co.classplus.app.data.network.retrofit.RetrofitException;
import co.classplus.app.ui.base.BasePresenter;
import co.rios.vmkev.R;

import io.reactivex.disposables.CompositeDisposable;
import data.DataManager;
import com.google.gson.JsonObject;
import app.constants.CountFormatter;
import yi.SchedulerProvider;

import javax.inject.Inject;

public class HomeworkStudentPresenter<V extends HomeworkStudentView> extends BasePresenter<V> implements HomeworkPresenterContract<V> {

    /**
     * Last status body sent by updateStatus. retryRequest resends this for "API_STU_STATUS", so a
     * newer update replaces what a later retry would send.
     */
    public JsonObject statusRequest;
    /**
     * Read and written only through getImageUrl and setImageUrl; nothing else here uses it.
     */
    public String imageUrl;

    @Inject
    public HomeworkStudentPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    @Override
    public String blurThumbnailUrl(String imageUrl) {
        // Inserts a blur transformation right after the "upload/" path segment; other urls stay as they are
        if (!imageUrl.contains("upload/")) return imageUrl;
        // For ".../upload/a.jpg", the index of "upload/" plus its 7 characters points just past
        // the slash, so the blur segment lands before "a.jpg". Only the first "upload/" counts.
        return CountFormatter.insertAt(imageUrl, "w_300,h_300,e_blur:500/", imageUrl.indexOf("upload/") + "upload/".length());
    }

    @Override
    public String getFileName(String url) {
        // Returns everything after the last slash. With no slash, lastIndexOf gives -1, so the
        // whole string comes back; a trailing slash gives an empty name.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    @Override
    public void updateStatus(int id, int studentId, JsonObject statusRequest) {
        getMvpView().showLoading();
        // Stored before the request so a failed call can be retried with the same body.
        this.statusRequest = statusRequest;
        getCompositeDisposable().add(getDataManager()
                .updateStudentStatus(getDataManager().getAccessToken(), id, studentId, statusRequest)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(
                        baseResponseModel -> onStatusUpdated(baseResponseModel),
                        throwable -> onStatusError(id, studentId, throwable))
        );
    }

    private void onStatusUpdated(BaseResponseModel baseResponseModel) throws Exception {
        if (!isViewAttached()) {
            return;
        }

        getMvpView().hideLoading();
        getMvpView().onStatusUpdateSuccess();
    }

    private void onStatusError(int id, int studentId, Throwable throwable) throws Exception {
        if (!isViewAttached()) {
            return;
        }

        getMvpView().hideLoading();

        // These keys match the ones retryRequest reads, and the code string chooses its branch.
        Bundle apiParams = new Bundle();
        apiParams.putInt("PARAM_HW_ID", id);
        apiParams.putInt("PARAM_ST_ID", studentId);

        // Only a RetrofitException reaches handleError with the retry bundle; any other error just
        // hides the loading view.
        if (throwable instanceof RetrofitException) {
            handleError((RetrofitException) throwable, apiParams, "API_STU_STATUS");
        }
    }

    @Override
    public void sendReminder(int id, int studentId) {
        getMvpView().showLoading();
        getCompositeDisposable().add(getDataManager()
                .sendStudentReminder(getDataManager().getAccessToken(), id, studentId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(
                        baseResponseModel -> onRemindSent(baseResponseModel),
                        throwable -> onRemindError(id, studentId, throwable))
        );
    }

    private void onRemindSent(BaseResponseModel baseResponseModel) throws Exception {
        if (!isViewAttached()) {
            return;
        }

        getMvpView().hideLoading();
        // A message from the server takes priority over the built-in success text.
        if (baseResponseModel.getMessage() != null) {
            getMvpView().showToast(baseResponseModel.getMessage());
        } else {
            getMvpView().showToastRes(R.string.success_remonder_sent_successfully);
        }
    }

    private void onRemindError(int id, int studentId, Throwable throwable) throws Exception {
        if (!isViewAttached()) {
            return;
        }

        getMvpView().hideLoading();

        Bundle apiParams = new Bundle();
        apiParams.putInt("PARAM_HW_ID", id);
        apiParams.putInt("PARAM_ST_ID", studentId);
        if (throwable instanceof RetrofitException) {
            handleError((RetrofitException) throwable, apiParams, "API_STU_REMIND");
        }
    }

    @Override
    public void loadDetail(int id, int studentId) {

        getMvpView().showLoading();
        getCompositeDisposable().add(getDataManager()
                .getStudentDetail(getDataManager().getAccessToken(), id, studentId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(
                        assignmentStudentDetailModel -> onDetailLoaded(assignmentStudentDetailModel),
                        throwable -> onDetailError(id, studentId, throwable))
        );

    }

    private void onDetailLoaded(AssignmentStudentDetailModel assignmentStudentDetailModel) throws Exception {
        if (!isViewAttached()) {
            return;
        }

        // Loading is hidden in both branches, but the detail is shown only when data is present.
        // An empty response tells the view nothing more.
        if (assignmentStudentDetailModel.getData() != null) {
            getMvpView().hideLoading();
            getMvpView().showStudentDetail(assignmentStudentDetailModel.getData());
        } else {
            getMvpView().hideLoading();
        }
    }

    private void onDetailError(int id, int studentId, Throwable throwable) throws Exception {
        if (!isViewAttached()) {
            return;
        }

        // Unlike the other error paths, this one always shows a toast and reports the failed load,
        // whatever the error type.
        getMvpView().hideLoading();
        getMvpView().showToastRes(R.string.error_loading);
        Bundle apiParams = new Bundle();
        apiParams.putInt("PARAM_HW_ID", id);
        apiParams.putInt("PARAM_ST_ID", studentId);
        if (throwable instanceof RetrofitException) {
            handleError((RetrofitException) throwable, apiParams, "API_STU_DETAIL");
        }
        getMvpView().onDetailLoadFailed();
    }

    @Override
    public String getFileExtension(String url) {
        // The extension keeps its dot, so "a/b.pdf" gives ".pdf". The url must contain a dot,
        // because a start index of -1 is not valid for substring.
        return url.substring(url.lastIndexOf("."));
    }

    @Override
    public void retryRequest(Bundle bundle, String errorCode) {
        // Each code matches one error path in this class and replays the call with the stored ids.
        // An unknown code does nothing.
        switch (errorCode) {
            case "API_STU_DETAIL":
                loadDetail(bundle.getInt("PARAM_HW_ID"), bundle.getInt("PARAM_ST_ID"));
                break;

            case "API_STU_REMIND":
                sendReminder(bundle.getInt("PARAM_HW_ID"), bundle.getInt("PARAM_ST_ID"));
                break;

            case "API_STU_STATUS":
                updateStatus(bundle.getInt("PARAM_HW_ID"), bundle.getInt("PARAM_ST_ID"), statusRequest);
                break;

        }

    }

    @Override
    public int getCount() {
        return getDataManager().getCount();
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

}
