package co.classplus.app.ui.tutor.testdetails

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.constants.Constants
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.base.BatchBaseModel
import co.classplus.app.data.model.base.TestBaseModel
import co.classplus.app.data.model.batch.list.BatchCoownerSettings
import co.classplus.app.data.model.tests.stats.BatchStats
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BaseActivity
import co.classplus.app.ui.tutor.createtest.CreateTestActivity
import co.rios.vmkev.R
import io.reactivex.disposables.CompositeDisposable
import mvp.TestStatsPresenter
import tests.stats.TestStatsFragment

/**
 * How a batch did in a test (param_test of param_batch_details), for its tutors: loads the test's
 * statistics and shows them in TestStatsFragment. The batch's owner, or a co-owner with the test
 * permission (param_coowner_settings), may edit the marks of an offline test; the test itself is
 * edited in CreateTestActivity.
 */
class TestPerformanceActivity : BaseActivity(), TestStatsFragment.OnStatsInteractionListener {

    private val app get() = application as ClassplusApplication
    private val disposables = CompositeDisposable()
    private lateinit var test: TestBaseModel
    private var batch: BatchBaseModel? = null
    private var coownerSettings: BatchCoownerSettings? = null
    private var stats: BatchStats? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_performance)
        test = intent.getParcelableExtra("param_test")!!
        batch = intent.getParcelableExtra("param_batch_details")
        coownerSettings = intent.getParcelableExtra("param_coowner_settings")
        title = test.testName
        findViewById<View>(R.id.btn_edit_test).setOnClickListener {
            @Suppress("DEPRECATION")
            startActivityForResult(Intent(this, CreateTestActivity::class.java).putExtra("param_test", test)
                .putExtra("param_batch_details", batch), REQUEST_EDIT)
        }
        loadStats()
    }

    private fun loadStats() {
        showLoading()
        disposables.add(app.dataManager.getBatchTestStats(app.dataManager.getAccessToken(), test.batchTestId, null, null, 0,
            TestStatsPresenter.PAGE_SIZE).subscribeOn(app.schedulerProvider.io()).observeOn(app.schedulerProvider.ui()).subscribe({
            hideLoading()
            stats = it.data
            supportFragmentManager.beginTransaction().replace(R.id.fl_stats,
                TestStatsFragment.newInstance(it.data, test, test.testType == Constants.TestMode.Online.value), TestStatsFragment.TAG).commit()
        }, {
            hideLoading()
            showRetry((it as? RetrofitException)?.getErrorMessage()) { loadStats() }
        }))
    }

    @Deprecated("Activity API")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
            data?.getParcelableExtra<TestBaseModel>("param_test")?.let { test = it }
            title = test.testName
            setResult(RESULT_OK)
            loadStats()
        }
    }

    override fun fetchBatchStats(): BatchStats? = stats

    /** Marks are entered by the tutor only for offline tests. */
    override fun isEditEnabled() = test.testType == Constants.TestMode.Offline.value

    override fun hasFacultyAccess() =
        batch?.ownerId == app.dataManager.getUserId() || coownerSettings?.testPermission == Constants.Answer.YES.value

    override fun openMarksEditor() = startActivity(Intent(this, MarksEditorActivity::class.java).putExtra("param_test", test))

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    private companion object {
        const val REQUEST_EDIT = 501
    }
}
