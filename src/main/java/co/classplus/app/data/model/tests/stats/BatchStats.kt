/*
 * Models a test's statistics answer and lets BatchStats pass between screens as a Parcelable by
 * writing it as one Gson JSON string. The nested students, sections, grades and test details ride
 * inside that string, so none of them needs parcel code. TestGrades turns the grade counts into
 * float values ready for a chart.
 */
package co.classplus.app.data.model.tests.stats

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/** A test's statistics with a page of its students' marks: {"data": stats}. */
class BatchStatsResponse {
    /**
     * Null when the answer has no data object.
     */
    var data: BatchStats? = null
}

/**
 * How a batch did in a test: students appeared of all, average time taken (seconds, online tests),
 * maximum and average marks, the average grade, how many got each grade and a page of marks.
 */
class BatchStats() : Parcelable {
    var testDetails: TestDetails? = null
    var appearedStudents: Int = 0
    var totalStudents: Int = 0
    /**
     * Stays 0 when the answer gives no time.
     */
    var avgTimeTaken: Long = 0
    var maxMarks: Double = 0.0
    var avgMarks: Double = 0.0
    var avgGrade: String? = null
    /**
     * Starts empty, so a page without students still iterates as an empty list.
     */
    var students: ArrayList<StudentMarks> = ArrayList()
    var grades: TestGrades? = null
    /**
     * Maps the JSON key isSectionsEnabled onto this private field. Gson writes it back under the
     * same key, so the parcel round trip keeps it.
     */
    @SerializedName("isSectionsEnabled")
    private var sectionsEnabled: Int = 0

    /** A Constants.Answer value: whether the students' marks are split into sections. */
    fun getIsSectionsEnabled(): Int = sectionsEnabled

    class TestDetails {
        /**
         * Keeps -1 when the answer has no test id.
         */
        var testId: Int = -1
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The whole object, including the private section flag, becomes one string, and
        // createFromParcel must read exactly that one string back.
        parcel.writeString(Gson().toJson(this))
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<BatchStats> {
        override fun createFromParcel(parcel: Parcel): BatchStats = Gson().fromJson(parcel.readString(), BatchStats::class.java)
        override fun newArray(size: Int) = arrayOfNulls<BatchStats>(size)
    }
}

/** A student's result: marks (null when absent), grade, time taken (seconds), report link and section-wise marks. */
class StudentMarks {
    /**
     * Keeps -1 when the row has no user id.
     */
    var userId: Int = -1
    var name: String? = null
    var imageUrl: String? = null
    var marks: Double? = null
    var grade: String? = null
    var timeTaken: Long? = null
    var solutionUrl: String? = null
    var sectionsList: ArrayList<Section>? = null

    /**
     * One section's score for the student. Both numbers stay 0.0 when the answer omits them.
     */
    class Section {
        var name: String? = null
        var marks: Double = 0.0
        var maxMarks: Double = 0.0
    }
}

/** How many students got each grade. */
class TestGrades {
    /**
     * Each count stays 0 when the answer omits that grade.
     */
    var a: Int = 0
    var b: Int = 0
    var c: Int = 0
    var d: Int = 0
    var e: Int = 0
    var f: Int = 0

    /**
     * Example: a = 3, b = 5 and c through f at 0 give [3.0, 5.0, 0.0, 0.0, 0.0, 0.0]. JvmStatic
     * lets Java call the function on the class itself.
     */
    companion object {
        /** The counts in the order A to F. */
        @JvmStatic
        fun getGradeValues(grades: TestGrades): ArrayList<Float> =
            arrayListOf(grades.a, grades.b, grades.c, grades.d, grades.e, grades.f).mapTo(ArrayList()) { it.toFloat() }
    }
}
