/*
 * Holds one test row with the student's score as mutable fields that keep their defaults when the
 * answer leaves a value out.
 */
package co.classplus.app.data.model.student.dashboard

/**
 * A test of one of the student's batches with the student's result: testType is a
 * Constants.TestMode value, marks is null while the student has none, startTime is UTC
 * ("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").
 */
class StudentBatchTest {
    /**
     * Keeps -1 when the answer carries no testId.
     */
    var testId: Int = -1
    var testName: String? = null
    var testType: Int? = null
    var maxMarks: Double = 0.0
    var marks: Double? = null
    var startTime: String? = null
    var solutionUrl: String? = null
}
