package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import chart.BarChart
import co.rios.vmkev.R

/**
 * The views of a test's statistics (layout fragment_test_stats), under the short names the
 * screen reads them by: h the test's header (layout item_test), the counts and averages, the
 * grades chart, the buttons, the sort headers and the students' list.
 */
class FragmentTestStatsBinding private constructor(val root: View) {
    @JvmField val b: TextView = root.findViewById(R.id.b_edit_marks)
    @JvmField val c: View = root.findViewById(R.id.b_show_leaderBoard)
    @JvmField val d: BarChart = root.findViewById(R.id.grade_chart)
    @JvmField val e: View = root.findViewById(R.id.layout_grades)
    @JvmField val h = Header(root.findViewById(R.id.layout_test))
    @JvmField val i: View = root.findViewById(R.id.layout_avg_grade)
    @JvmField val j: View = root.findViewById(R.id.layout_averages)
    @JvmField val k: View = root.findViewById(R.id.ll_score)
    @JvmField val l: View = root.findViewById(R.id.layout_appeared)
    @JvmField val m: View = root.findViewById(R.id.ll_students)
    @JvmField val n: View = root.findViewById(R.id.layout_students_header)
    @JvmField val o: RecyclerView = root.findViewById(R.id.rv_students)
    @JvmField val p: TextView = root.findViewById(R.id.tv_appeared)
    @JvmField val q: TextView = root.findViewById(R.id.tv_avg_grade)
    @JvmField val r: TextView = root.findViewById(R.id.tv_avg_marks)
    @JvmField val s: TextView = root.findViewById(R.id.tv_stat_value)
    @JvmField val t: TextView = root.findViewById(R.id.tv_stat_label)
    @JvmField val u: TextView = root.findViewById(R.id.tv_stat_unit)
    @JvmField val v: View = root.findViewById(R.id.layout_empty)
    @JvmField val w: TextView = root.findViewById(R.id.tv_avg_max)
    @JvmField val x: TextView = root.findViewById(R.id.tv_total_students)

    /** The test's header: name, tutor, type markers, schedule and the attempt row. */
    class Header(val root: View) {
        @JvmField val p: TextView = root.findViewById(R.id.test_name_text)
        @JvmField val k: TextView = root.findViewById(R.id.tutor_name_text)
        @JvmField val o: View = root.findViewById(R.id.time_text)
        @JvmField val i: View = root.findViewById(R.id.online_type_view)
        @JvmField val h: View = root.findViewById(R.id.offline_type_view)
        @JvmField val j: View = root.findViewById(R.id.practice_type_view)
        @JvmField val q: TextView = root.findViewById(R.id.schedule_text)
        @JvmField val c = Attempt(root)
    }

    class Attempt(val root: View) {
        @JvmField val b: View = root.findViewById(R.id.attempt_button)
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            FragmentTestStatsBinding(inflater.inflate(R.layout.fragment_test_stats, parent, attach))
    }
}
