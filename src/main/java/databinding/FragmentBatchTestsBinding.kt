/*
 * Holds the views of the student's tests dashboard: a test count, a batch picker, a sort control,
 * a performance line chart, the tests list and an empty state. A binding can come from inflate,
 * which builds the layout, or from bind, which wraps a view that already exists. Both paths run
 * the same lookups.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import chart.LineChart
import co.rios.vmkev.R

/**
 * The views of the student's tests dashboard (layout fragment_batch_tests; its root is the
 * pull-to-refresh layout).
 */
class FragmentBatchTestsBinding private constructor(val root: View) {
    val swipeRefresh: SwipeRefreshLayout = root.findViewById(R.id.swipe_refresh)
    val tvTotalTests: TextView = root.findViewById(R.id.tv_total_tests)
    val tvBatchName: TextView = root.findViewById(R.id.tv_batch_name)
    val btnBatch: View = root.findViewById(R.id.btn_batch)
    val sortLayout: View = root.findViewById(R.id.sort_layout)
    val sortText: TextView = root.findViewById(R.id.sort_text)
    /**
     * The view must be a chart.LineChart, because the generic lookup casts to the declared type.
     */
    val lcPerformance: LineChart = root.findViewById(R.id.lc_performance)
    val rvTests: RecyclerView = root.findViewById(R.id.rv_tests)
    val tvEmpty: TextView = root.findViewById(R.id.tv_empty)
    val ivEmpty: ImageView = root.findViewById(R.id.iv_empty)

    companion object {
        @JvmStatic
        fun bind(root: View) = FragmentBatchTestsBinding(root)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            bind(inflater.inflate(R.layout.fragment_batch_tests, parent, attach))
    }
}
