/*
 * Holds the parsed attendance responses: a batch's attendance on one date, and a student's
 * attendance history with totals. Integer flags use 1 for yes, and the defaults below apply when
 * the server omits a field.
 */
package co.classplus.app.data.model.attendance

/** A batch's attendance on a date: {"data": AttendanceItemModel}. */
class GetAttendanceModel {
    var data: AttendanceItemModel? = null

    fun getAttendanceItemModel(): AttendanceItemModel? = data
}

/**
 * A batch's attendance on a date (for one class, or none): whether it is marked, the SMS flag, the
 * day's topic, the batch's classes and its students with their status.
 */
class AttendanceItemModel {
    var attDate: String? = null
    var classId: Int? = null
    /**
     * Stays 0 until the day's attendance is marked.
     */
    var isMarked: Int = 0
    var smsSent: Int = 0
    var topicName: String? = null
    /**
     * These lists default to empty when the field is absent from the response.
     */
    var classes: List<BatchClass> = emptyList()
    var students: List<StudentStatus> = emptyList()

    class BatchClass {
        // Stays -1 until a class id is read.
        var id: Int = -1
        var name: String? = null
    }

    /** isPresent: 1 present, 0 absent, -1 not marked. */
    class StudentStatus {
        var studentId: Int = -1
        var name: String? = null
        var isPresent: Int = -1
    }
}

/** One day's attendance of a student: present (1) or not, the topic, the tutor's remark, the student's rating. */
class StudentAttendance {
    var id: Int = -1
    var date: String? = null
    var className: String? = null
    /**
     * Stays 0 unless the record says present.
     */
    var isPresent: Int = 0
    var topicName: String? = null
    var remark: String? = null
    var rating: Int = 0
    var feedback: String? = null
}

/** A student's attendance in a batch: {"data": AttendanceData}. */
class StudentAttendanceModel {
    var data: AttendanceData? = null

    /** Totals over all records, the month's counts and a page of the month's records. */
    class AttendanceData {
        var totalPresentCount: Int = 0
        var totalAttendance: Int = 0
        var monthPresentCount: Int = 0
        var monthTotalCount: Int = 0
        var ratingClosed: Int = 0
        /**
         * Null when the server sends no records.
         */
        var studentAttendances: List<StudentAttendance>? = null
    }
}
