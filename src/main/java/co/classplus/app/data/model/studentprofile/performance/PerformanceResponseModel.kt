/*
 * Wraps the performance tab's rows in data and performanceData.
 */
package co.classplus.app.data.model.studentprofile.performance

import co.classplus.app.data.model.student.dashboard.StudentBatchTest

/** A student's tests with marks for the profile's performance tab, newest first. */
class PerformanceResponseModel(val data: Data = Data()) {
    /**
     * Both levels default to empty, so an answer without them reads as no tests.
     */
    class Data(val performanceData: ArrayList<StudentBatchTest> = ArrayList())
}
