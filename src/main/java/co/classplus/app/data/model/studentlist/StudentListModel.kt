/*
 * Wraps the batch-students answer in two levels, data and then students.
 */
package co.classplus.app.data.model.studentlist

import co.classplus.app.data.model.base.StudentBaseModel

/** A batch's students: {"data": {"students": [student…]}}. */
class StudentListModel {
    var data: StudentList? = null

    class StudentList {
        /**
         * Starts empty, so an answer without students reads as no students.
         */
        var students: ArrayList<StudentBaseModel> = ArrayList()
    }
}
