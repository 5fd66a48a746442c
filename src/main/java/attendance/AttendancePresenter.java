/*
 * Drives the attendance screen. Each public action shows the view's loading state, sends a JSON
 * body or query through the data manager with the stored access token, and reports the outcome to
 * the attached view. Requests run on the io scheduler, their results are observed on the ui
 * scheduler, and every subscription goes into the composite disposable kept by the base presenter.
 * On failure each handler copies the call's arguments into a Bundle and passes it with an
 * operation tag to handleError. retryApiCall later reads the same keys for that tag and repeats
 * the call, so keys and tags must match on both sides.
 */
package attendance;

import android.os.Bundle;

import co.classplus.app.data.model.attendance.GetAttendanceModel;
import co.classplus.app.data.model.base.BaseResponseModel;
import co.classplus.app.data.network.retrofit.RetrofitException;
import co.classplus.app.ui.base.BasePresenter;
import co.rios.vmkev.R;

import app.constants.Constants;

import io.reactivex.disposables.CompositeDisposable;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import data.DataManager;
import yi.SchedulerProvider;

import javax.inject.Inject;

public class AttendancePresenter<V extends AttendanceMvpView> extends BasePresenter<V>
        implements AttendanceMvpPresenter<V> {

    /**
     * All three collaborators are handed to the base presenter, which exposes them through the
     * getters used below.
     */
    @Inject
    public AttendancePresenter(DataManager dataManager,
                               SchedulerProvider schedulerProvider,
                               CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /**
     * Success path for loadAttendanceHistory. The attached check comes first because the response
     * can arrive after the view has gone; the list is shown before loading is hidden.
     */
    private void onAttendanceHistoryLoaded(GetAttendanceModel getAttendanceModel) throws Exception {
        if (!isViewAttached())
            return;
        getView().showAttendance(getAttendanceModel.getAttendanceItemModel());
        getView().hideLoading();
    }

    /**
     * Failure path for loadAttendanceHistory. The bundle keeps the unmapped batchSubjectId, so on
     * retry a -1 again becomes null in the query. Unlike the other error handlers it also calls
     * onAttendanceLoadFailed, whether or not the error was a RetrofitException.
     */
    private void onAttendanceHistoryError(int batchId, String date, int batchSubjectId, int studentStatus, Throwable throwable) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        Bundle data = new Bundle();
        data.putInt("PARAM_BATCH_ID", batchId);
        data.putInt("PARAM_BATCH_SUBJECT_ID", batchSubjectId);
        data.putString("param_date_string", date);
        data.putInt("PARAM_STUDENT_STATUS", studentStatus);
        // Only Retrofit errors go to handleError with retry data; any other throwable just ends
        // the loading state.
        if (throwable instanceof RetrofitException) {
            handleError((RetrofitException) throwable, data, "Attendance_History_API");
        }
        getView().hideLoading();
        getView().onAttendanceLoadFailed();
    }

    /**
     * Success path for markAttendance. smsEnabled is the request flag captured by the lambda, not
     * a value from the response.
     */
    private void onMarkAttendanceSuccess(boolean smsEnabled, BaseResponseModel baseResponseModel) throws Exception {
        if (!isViewAttached())
            return;
        getView().hideLoading();
        getView().showToast(R.string.attendance_marked_successfully);
        getView().onAttendanceMarked();
        getView().setSmsSent(smsEnabled);
    }

    /**
     * Failure path for markAttendance: stores all six request arguments under the keys that the
     * Mark_Attendance_API branch of retryApiCall reads back.
     */
    private void onMarkAttendanceError(int batchId, int batchSubjectId, String date, JsonArray array, boolean smsEnabled, String topic, Throwable throwable) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        Bundle data = new Bundle();
        data.putInt("PARAM_BATCH_ID", batchId);
        data.putInt("PARAM_BATCH_SUBJECT_ID", batchSubjectId);
        data.putString("param_date_string", date);
        // The student list is stored as its JSON text and rebuilt with Gson.fromJson on retry,
        // giving a JsonArray with the same elements.
        data.putString("param_json_array", new Gson().toJson(array));
        data.putBoolean("PARAM_SEND_SMS", smsEnabled);
        data.putString("PARAM_TOPIC", topic);
        if (throwable instanceof RetrofitException) {
            handleError((RetrofitException) throwable, data, "Mark_Attendance_API");
        }
        getView().hideLoading();
    }

    /**
     * Success path for addTopic; it differs from onUpdateTopicSuccess only in the toast text.
     */
    private void onTopicAddedSuccess(BaseResponseModel baseResponseModel) throws Exception {
        if (!isViewAttached())
            return;
        getView().hideLoading();
        getView().showToast(R.string.topic_added_successfully);
        getView().onTopicSaved();
    }

    /**
     * Failure path for addTopic. The MARK_TOPIC_API tag routes a retry back to addTopic, even
     * though addTopic and updateTopic send the same request.
     */
    private void onMarkTopicError(int batchId, String date, String topic, int batchSubjectId, Throwable throwable) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        Bundle data = new Bundle();
        data.putInt("PARAM_BATCH_ID", batchId);
        data.putString("param_date_string", date);
        data.putString("PARAM_TOPIC", topic);
        data.putInt("PARAM_BATCH_SUBJECT_ID", batchSubjectId);
        if (throwable instanceof RetrofitException) {
            handleError((RetrofitException) throwable, data, "MARK_TOPIC_API");
        }
        getView().hideLoading();
    }

    private void onUpdateAttendanceSuccess(BaseResponseModel baseResponseModel) throws Exception {
        if (!isViewAttached())
            return;
        getView().hideLoading();
        getView().onAttendanceUpdated();
        getView().showToast(R.string.attendance_updated_successfully);
    }

    /**
     * Failure path for updateAttendance; same keys as the mark failure except the topic, which the
     * update body does not carry.
     */
    private void onUpdateAttendanceError(int batchId, String date, JsonArray array, boolean smsEnabled, int batchSubjectId, Throwable throwable) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        Bundle data = new Bundle();
        data.putInt("PARAM_BATCH_ID", batchId);
        data.putString("param_date_string", date);
        data.putString("param_json_array", new Gson().toJson(array));
        data.putBoolean("PARAM_SEND_SMS", smsEnabled);
        data.putInt("PARAM_BATCH_SUBJECT_ID", batchSubjectId);
        if (throwable instanceof RetrofitException) {
            handleError((RetrofitException) throwable, data, "Update_Attendance_API");
        }
        getView().hideLoading();
    }

    private void onUpdateTopicSuccess(BaseResponseModel baseResponseModel) throws Exception {
        if (!isViewAttached())
            return;
        getView().hideLoading();
        getView().showToast(R.string.topic_updated_successfully);
        getView().onTopicSaved();
    }

    /**
     * Same bundle as onMarkTopicError; only the tag differs, and it decides which method a retry
     * calls.
     */
    private void onUpdateTopicError(int batchId, String date, String topic, int batchSubjectId, Throwable throwable) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        Bundle data = new Bundle();
        data.putInt("PARAM_BATCH_ID", batchId);
        data.putString("param_date_string", date);
        data.putString("PARAM_TOPIC", topic);
        data.putInt("PARAM_BATCH_SUBJECT_ID", batchSubjectId);
        if (throwable instanceof RetrofitException) {
            handleError((RetrofitException) throwable, data, "UPDATE_TOPIC_API");
        }
        getView().hideLoading();
    }

    /**
     * Arguments are captured by both callbacks so that a failure can be retried unchanged.
     */
    @Override
    public void markAttendance(int batchId, String date, JsonArray array, boolean smsEnabled, int batchSubjectId, String topic) {
        getView().showLoading();
        // subscribeOn io keeps the network call off the main thread, and observeOn ui lets the
        // handlers touch views.
        getCompositeDisposable().add(getDataManager().markAttendance(getDataManager().getAccessToken(), batchId, buildMarkAttendanceRequest(date, array, smsEnabled, batchSubjectId, topic))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(model -> onMarkAttendanceSuccess(smsEnabled, model), throwable -> onMarkAttendanceError(batchId, batchSubjectId, date, array, smsEnabled, topic, throwable)));
    }

    @Override
    public void loadAttendanceHistory(int batchId, String date, int batchSubjectId, int studentStatus) {
        getView().showLoading();
        // a batchSubjectId of -1 means no class filter
        getCompositeDisposable().add(getDataManager().getAttendance(getDataManager().getAccessToken(), batchId, date, (batchSubjectId == -1 ? null : batchSubjectId), studentStatus)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(model -> onAttendanceHistoryLoaded(model), throwable -> onAttendanceHistoryError(batchId, date, batchSubjectId, studentStatus, throwable)));
    }

    /**
     * Uses the updateAttendance endpoint with a topic-only body, so no students or sendSms are
     * sent.
     */
    @Override
    public void updateTopic(int batchId, String date, String topic, int batchSubjectId) {
        getView().showLoading();
        getCompositeDisposable().add(getDataManager().updateAttendance(getDataManager().getAccessToken(), batchId, buildTopicRequest(date, topic, batchSubjectId))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(model -> onUpdateTopicSuccess(model), throwable -> onUpdateTopicError(batchId, date, topic, batchSubjectId, throwable)));
    }

    /**
     * Example: date d, students s, smsEnabled true, batchSubjectId 7, topic t gives
     * {"attDate":d,"classId":7,"students":s,"sendSms":1,"topicName":t}. With batchSubjectId -1 the
     * classId key is left out, and sendSms is 0 when smsEnabled is false.
     */
    public final JsonObject buildMarkAttendanceRequest(String date, JsonArray array, boolean smsEnabled, int batchSubjectId, String topic) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("attDate", date);
        if (batchSubjectId != -1)
            jsonObject.addProperty("classId", batchSubjectId);
        jsonObject.add("students", array);
        jsonObject.addProperty("sendSms", (smsEnabled ? 1 : 0));
        jsonObject.addProperty("topicName", topic);
        return jsonObject;
    }

    /**
     * Same as the mark body without topicName.
     */
    public final JsonObject buildUpdateAttendanceRequest(String date, JsonArray array, boolean smsEnabled, int batchSubjectId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("attDate", date);
        if (batchSubjectId != -1)
            jsonObject.addProperty("classId", batchSubjectId);
        jsonObject.add("students", array);
        jsonObject.addProperty("sendSms", (smsEnabled ? 1 : 0));
        return jsonObject;
    }

    /**
     * Topic-only body shared by addTopic and updateTopic; classId is omitted for -1 as in the
     * other builders.
     */
    public final JsonObject buildTopicRequest(String date, String topic, int batchSubjectId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("attDate", date);
        jsonObject.addProperty("topicName", topic);
        if (batchSubjectId != -1)
            jsonObject.addProperty("classId", batchSubjectId);
        return jsonObject;
    }

    /**
     * True only when batchId equals the batch the data manager has selected.
     */
    @Override
    public boolean isCurrentBatch(int batchId) {
        return batchId == getDataManager().getSelectedBatchId();
    }

    /**
     * Sends the same request as updateTopic. Only the success toast and the retry tag on failure
     * differ.
     */
    public void addTopic(int batchId, String date, String topic, int batchSubjectId) {
        getView().showLoading();
        getCompositeDisposable().add(getDataManager().updateAttendance(getDataManager().getAccessToken(), batchId, buildTopicRequest(date, topic, batchSubjectId))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(model -> onTopicAddedSuccess(model), throwable -> onMarkTopicError(batchId, date, topic, batchSubjectId, throwable)));
    }

    @Override
    public void updateAttendance(int batchId, String date, JsonArray array, boolean smsEnabled, int batchSubjectId) {
        getView().showLoading();
        getCompositeDisposable().add(getDataManager().updateAttendance(getDataManager().getAccessToken(), batchId, buildUpdateAttendanceRequest(date, array, smsEnabled, batchSubjectId))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(model -> onUpdateAttendanceSuccess(model), throwable -> onUpdateAttendanceError(batchId,date, array, smsEnabled, batchSubjectId, throwable)));
    }

    /**
     * Receives the bundle and tag passed to handleError. Each branch reads back the keys its error
     * handler wrote and calls the public method again, which shows loading and subscribes anew.
     */
    @Override
    public void retryApiCall(Bundle bundle, String tag) {
        // An unknown tag matches no case and does nothing, and a null tag makes the String switch
        // throw NullPointerException.
        switch (tag) {
            case "Attendance_History_API": {
                int batchId = bundle.getInt("PARAM_BATCH_ID");
                String date = bundle.getString("param_date_string");
                int batchSubjectId = bundle.getInt("PARAM_BATCH_SUBJECT_ID");
                loadAttendanceHistory(batchId, date, batchSubjectId, bundle.getInt("PARAM_STUDENT_STATUS"));
                break;
            }
            case "Mark_Attendance_API": {
                int batchId = bundle.getInt("PARAM_BATCH_ID");
                String date = bundle.getString("param_date_string");
                String arrayString = bundle.getString("param_json_array");
                JsonArray array = new Gson().fromJson(arrayString, JsonArray.class);
                boolean smsEnable = bundle.getBoolean("PARAM_SEND_SMS");
                String topic = bundle.getString("PARAM_TOPIC");
                int batchSubjectId = bundle.getInt("PARAM_BATCH_SUBJECT_ID");
                markAttendance(batchId, date, array, smsEnable, batchSubjectId, topic);
                break;
            }
            case "MARK_TOPIC_API": {
                int batchId = bundle.getInt("PARAM_BATCH_ID");
                String date = bundle.getString("param_date_string");
                String topic = bundle.getString("PARAM_TOPIC");
                int batchSubjectId = bundle.getInt("PARAM_BATCH_SUBJECT_ID");
                addTopic(batchId, date, topic, batchSubjectId);
                break;
            }
            case "Update_Attendance_API": {
                int batchId = bundle.getInt("PARAM_BATCH_ID");
                String date = bundle.getString("param_date_string");
                String arrayString = bundle.getString("param_json_array");
                JsonArray array = new Gson().fromJson(arrayString, JsonArray.class);
                boolean smsEnable = bundle.getBoolean("PARAM_SEND_SMS");
                int batchSubjectId = bundle.getInt("PARAM_BATCH_SUBJECT_ID");
                updateAttendance(batchId, date, array, smsEnable, batchSubjectId);
                break;
            }
            case "UPDATE_TOPIC_API": {
                int batchId = bundle.getInt("PARAM_BATCH_ID");
                String date = bundle.getString("param_date_string");
                String topic = bundle.getString("PARAM_TOPIC");
                int batchSubjectId = bundle.getInt("PARAM_BATCH_SUBJECT_ID");
                updateTopic(batchId, date, topic, batchSubjectId);
                break;
            }
        }
    }
}
