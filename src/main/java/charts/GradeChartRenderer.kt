/*
 * Passes the grade labels and counts straight to the bar chart.
 */
package charts

import chart.BarChart

/** Draws how many students got each grade as the chart's bars, labelled in order. */
class GradeChartRenderer {

    fun renderChart(chart: BarChart, values: ArrayList<Float>, labels: ArrayList<String>) = chart.setData(labels, values)
}
