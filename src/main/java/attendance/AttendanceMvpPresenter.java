/*
 * Declares what the batch-attendance screen asks of its presenter: marking, loading and updating a
 * batch's attendance for a date and subject, saving the class topic, checking the current batch,
 * and retrying a failed call from a saved bundle and tag.
 */
package attendance;

import android.os.Bundle;

import com.google.gson.JsonArray;

/** What the batch-attendance screen asks of its presenter. */
public interface AttendanceMvpPresenter<V extends AttendanceMvpView> {

    void markAttendance(int batchId, String date, JsonArray array, boolean smsEnabled, int batchSubjectId, String topic);

    void loadAttendanceHistory(int batchId, String date, int batchSubjectId, int studentStatus);

    void updateTopic(int batchId, String date, String topic, int batchSubjectId);

    boolean isCurrentBatch(int batchId);

    void updateAttendance(int batchId, String date, JsonArray array, boolean smsEnabled, int batchSubjectId);

    void retryApiCall(Bundle bundle, String tag);
}
