/*
 * Models the student-dashboard answers. StudentDashboardResponse maps the data key to one
 * StudentDashboard, while StudentBatchTestsResponse maps the same key to a list of
 * StudentBatchTest rows.
 */
package co.classplus.app.data.model.student.dashboard

import co.classplus.app.data.model.base.BatchBaseModel
import com.google.gson.annotations.SerializedName

/** A student's dashboard: the number of tests in their batches and the batches. */
class StudentDashboard {
    var totalTests: Int = 0
    /**
     * Null, not empty, when the answer leaves the list out.
     */
    var batchList: ArrayList<BatchBaseModel>? = null
}

/** The student-dashboard answer: {"data": StudentDashboard}. */
class StudentDashboardResponse {
    @SerializedName("data")
    var studentDashboard: StudentDashboard? = null
}

/** The answer listing a batch's tests: {"data": [StudentBatchTest]}. */
class StudentBatchTestsResponse {
    /**
     * The same data key as above, read here as a list instead of an object.
     */
    @SerializedName("data")
    var testsList: ArrayList<StudentBatchTest>? = null
}
