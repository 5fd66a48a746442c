/*
 * Holds the views of a test's statistics screen. The test's header is wrapped by a nested binding,
 * and that header in turn wraps an attempt row over the same root. Next to them are the edit and
 * leaderboard buttons, a grades bar chart, the count and average blocks, a generic stat value with
 * its label and unit, the students' list with its header, and an empty view. Every lookup runs
 * once, when inflate builds the layout. An id missing from the layout, or of the wrong type, makes
 * construction fail.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import chart.BarChart
import co.rios.vmkev.R

/**
 * The views of a test's statistics (layout fragment_test_stats): the test's header (layout
 * item_test), the counts and averages, the grades chart, the buttons, the sort headers and the
 * students' list.
 */
class FragmentTestStatsBinding private constructor(val root: View) {
    /**
     * Typed as a TextView, unlike the leaderboard button, so its label can be set.
     */
    @JvmField val bEditMarks: TextView = root.findViewById(R.id.b_edit_marks)
    @JvmField val bShowLeaderBoard: View = root.findViewById(R.id.b_show_leaderBoard)
    /**
     * The view must be a chart.BarChart for the generic cast to succeed.
     */
    @JvmField val gradeChart: BarChart = root.findViewById(R.id.grade_chart)
    @JvmField val layoutGrades: View = root.findViewById(R.id.layout_grades)
    /**
     * The header's ids are searched only under layout_test.
     */
    @JvmField val layoutTest = Header(root.findViewById(R.id.layout_test))
    @JvmField val layoutAvgGrade: View = root.findViewById(R.id.layout_avg_grade)
    @JvmField val layoutAverages: View = root.findViewById(R.id.layout_averages)
    @JvmField val llScore: View = root.findViewById(R.id.ll_score)
    @JvmField val layoutAppeared: View = root.findViewById(R.id.layout_appeared)
    @JvmField val llStudents: View = root.findViewById(R.id.ll_students)
    @JvmField val layoutStudentsHeader: View = root.findViewById(R.id.layout_students_header)
    @JvmField val rvStudents: RecyclerView = root.findViewById(R.id.rv_students)
    @JvmField val tvAppeared: TextView = root.findViewById(R.id.tv_appeared)
    @JvmField val tvAvgGrade: TextView = root.findViewById(R.id.tv_avg_grade)
    @JvmField val tvAvgMarks: TextView = root.findViewById(R.id.tv_avg_marks)
    /**
     * The value, the label and the unit are three text views, so a stat's number, name and unit
     * are set independently.
     */
    @JvmField val tvStatValue: TextView = root.findViewById(R.id.tv_stat_value)
    @JvmField val tvStatLabel: TextView = root.findViewById(R.id.tv_stat_label)
    @JvmField val tvStatUnit: TextView = root.findViewById(R.id.tv_stat_unit)
    /**
     * This is a plain View here, with no nested binding for its children.
     */
    @JvmField val layoutEmpty: View = root.findViewById(R.id.layout_empty)
    @JvmField val tvAvgMax: TextView = root.findViewById(R.id.tv_avg_max)
    @JvmField val tvTotalStudents: TextView = root.findViewById(R.id.tv_total_students)

    /** The test's header: name, tutor, type markers, schedule and the attempt row. */
    class Header(val root: View) {
        @JvmField val testNameText: TextView = root.findViewById(R.id.test_name_text)
        @JvmField val tutorNameText: TextView = root.findViewById(R.id.tutor_name_text)
        @JvmField val timeText: View = root.findViewById(R.id.time_text)
        // The online, offline and practice markers are separate views, so each can be shown or
        // hidden on its own.
        @JvmField val onlineTypeView: View = root.findViewById(R.id.online_type_view)
        @JvmField val offlineTypeView: View = root.findViewById(R.id.offline_type_view)
        @JvmField val practiceTypeView: View = root.findViewById(R.id.practice_type_view)
        @JvmField val scheduleText: TextView = root.findViewById(R.id.schedule_text)
        // Built over the header's own root, so attempt_button is searched within the header and
        // not across the whole screen.
        @JvmField val attempt = Attempt(root)
    }

    /**
     * Holds only the attempt button, looked up under the root it is given.
     */
    class Attempt(val root: View) {
        @JvmField val attemptButton: View = root.findViewById(R.id.attempt_button)
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            FragmentTestStatsBinding(inflater.inflate(R.layout.fragment_test_stats, parent, attach))
    }
}
