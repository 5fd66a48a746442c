/*
 * Turns a list of tests into percentage points for a line chart whose top is 100.
 */
package chart

import android.content.Context
import co.classplus.app.data.model.student.dashboard.StudentBatchTest

/**
 * The student's performance over a group of tests: one point per test with marks, the percentage
 * of the maximum marks, in the list's order.
 */
class PerformanceChart(private val context: Context, private val chart: LineChart) {

    fun update(tests: ArrayList<StudentBatchTest>) {
        // Tests without marks or with zero maximum marks are skipped, so no point divides by zero;
        // 45 marks of 60 plots as 75.
        val scored = tests.filter { it.marks != null && it.maxMarks > 0 }
        chart.setData(scored.map { it.testName.orEmpty() }, scored.map { (it.marks!! * 100 / it.maxMarks).toFloat() }, 100f)
    }

    fun clear() = chart.clear()
}
