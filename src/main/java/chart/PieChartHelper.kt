/*
 * Draws present and absent shares on a pie chart.
 */
package chart

import android.app.Activity
import co.rios.vmkev.R

/** Fills a pie chart with present and absent shares (percentages), in the app's colours. */
class PieChartHelper {
    fun setupChart(chart: PieChart, values: ArrayList<Float>, activity: Activity?) {
        // Without an activity, the chart's own context resolves the colours.
        val context = activity ?: chart.context
        // Colours pair with values by position: the first value is present, the second absent.
        chart.setData(values, listOf(R.color.progress_61_100, R.color.progress_0_30).map { context.getColor(it) })
    }
}
