/*
 * Lists the user's batches from viewModel.batches as one text row each, rebuilt on every
 * successful load, with an empty message when there are none. A tap passes the batch itself to
 * BatchDetailsActivity under PARAM_BATCH_DETAILS.
 */
package co.classplus.app.ui.tutor.batchdetails

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.common.ResourceStatus
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BaseActivity
import co.rios.vmkev.R

/**
 * The signed-in user's batches (a tutor's own and co-owned ones, a student's joined ones); a tap
 * opens the batch.
 */
class BatchListActivity : BaseActivity() {

    lateinit var viewModel: BatchesViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_batch_list)
        getActivityComponent().inject(this)
        findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.my_batches)
        val list = findViewById<LinearLayout>(R.id.ll_batches)
        val empty = findViewById<TextView>(R.id.tv_empty)
        viewModel.batches.observe(this) { resource ->
            when (resource.status) {
                ResourceStatus.LOADING -> showLoading()
                ResourceStatus.ERROR -> {
                    hideLoading()
                    showRetry((resource.error as? RetrofitException)?.getErrorMessage()) { viewModel.loadBatches() }
                }
                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    // Old rows are removed first, so each load replaces the list rather than
                    // adding to it.
                    list.removeAllViews()
                    // A null list counts as empty.
                    val batches = resource.data.orEmpty()
                    empty.visibility = if (batches.isEmpty()) View.VISIBLE else View.GONE
                    batches.forEach { batch ->
                        val row = layoutInflater.inflate(R.layout.item_batch, list, false) as TextView
                        row.text = batch.name
                        row.setOnClickListener {
                            startActivity(Intent(this, BatchDetailsActivity::class.java).putExtra(BatchDetailsActivity.PARAM_BATCH_DETAILS, batch))
                        }
                        list.addView(row)
                    }
                }
            }
        }
        // Loads only when nothing is held yet, so a rotation reuses the last result.
        if (viewModel.batches.value == null) viewModel.loadBatches()
    }

    /** Back on the list (a batch may have been deleted meanwhile): loads it again. */
    override fun onRestart() {
        super.onRestart()
        // Runs every time the activity comes back from being stopped, whether or not anything
        // changed.
        viewModel.loadBatches()
    }

}
