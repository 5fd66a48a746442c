/*
 * Callbacks the presenter drives on the batch-attendance screen: loaded attendance or a load
 * failure, confirmation of marking, topic saving and updating, and whether SMS went out.
 */
package attendance;

import co.classplus.app.data.model.attendance.AttendanceItemModel;
import co.classplus.app.ui.base.MvpView;

/** The batch-attendance screen as AttendancePresenter sees it. */
public interface AttendanceMvpView extends MvpView {

    void showAttendance(AttendanceItemModel attendance);

    void onAttendanceLoadFailed();

    void showToast(int resId);

    void onAttendanceMarked();

    void setSmsSent(boolean smsSent);

    void onTopicSaved();

    void onAttendanceUpdated();
}
