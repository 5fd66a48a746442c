/*
 * Wraps one student's submission of a homework; StudentDetail is also the row type of
 * AssignmentDetail.students, with submittedAt -1 when absent.
 */
package co.classplus.app.data.model.homework

import co.classplus.app.data.model.notices.history.Attachment

/** {"data": one student's submission of a homework}. */
class AssignmentStudentDetailModel {
    var data: StudentDetail? = null

    class StudentDetail {
        var studentId: Int = 0
        var name: String? = null
        var status: Int = 0
        var note: String? = null
        var submittedAt: Long = -1
        var attachments: List<Attachment>? = null
        var reminders: Int = 0
    }
}
