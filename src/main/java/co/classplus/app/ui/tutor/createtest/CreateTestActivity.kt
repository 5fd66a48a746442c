/*
 * Runs a two-step form. The first step checks the name and maximum marks and fills test, then
 * swaps in TestTimingFragment, seeded with calendars parsed from the test's stored times. The
 * fragment pushes its edits back through the listener setters into the fields held here. Its
 * saveTest call builds a JSON body from test, those fields and the fragment's own copy of the
 * test, and posts it as an update when editing or a create otherwise. A failure shows the server's
 * error message and keeps the screen open.
 */
package co.classplus.app.ui.tutor.createtest

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import app.constants.Constants
import app.ui.testtiming.TestTimingFragment
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.base.BatchBaseModel
import co.classplus.app.data.model.base.TestBaseModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BaseActivity
import co.classplus.app.ui.common.appSharability.data.AppSharingData
import co.rios.vmkev.R
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Creates a test for a batch (param_batch_details), or edits one (param_test): its name, maximum
 * marks and type, then its schedule in TestTimingFragment, which hands each value here. Saving
 * stores the test on the server and returns it (param_test) with what to share about it
 * (PARAM_SHAREABILITY_DATA) as RESULT_OK.
 */
class CreateTestActivity : BaseActivity(), TestTimingFragment.OnTestTimingListener {

    private val app get() = application as ClassplusApplication
    private val disposables = CompositeDisposable()
    private var batch: BatchBaseModel? = null
    private var test = TestBaseModel()
    /**
     * This is true only when param_test was given. It chooses update over create and keeps the
     * stored attempt count.
     */
    private var isEdit = false
    private var timing: TestTimingFragment? = null
    private var date: Calendar? = null
    private var time: Calendar? = null
    private var startTime: Calendar? = null
    private var endTime: Calendar? = null
    private var resultDate: Calendar? = null
    private var attempts = 0L
    private var rankEnabled = false
    private var smsEnabled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_test)
        batch = intent.getParcelableExtra("param_batch_details")
        intent.getParcelableExtra<TestBaseModel>("param_test")?.let {
            test = it
            isEdit = true
            title = getString(R.string.edit_test)
            findViewById<EditText>(R.id.et_test_name).setText(it.testName)
            findViewById<EditText>(R.id.et_max_marks).setText(it.maxMarks?.let { marks -> "%.0f".format(Locale.US, marks) })
            // An offline type wins. For online tests, only the PRO_PROFS source checks rb_online;
            // any other source checks the CMS button.
            findViewById<RadioGroup>(R.id.rg_test_type).check(when {
                it.testType == Constants.TestMode.Offline.value -> R.id.rb_offline
                it.onlineTestType == Constants.TestSource.PRO_PROFS.value -> R.id.rb_online
                else -> R.id.rb_online_cms
            })
        } ?: setTitle(R.string.create_test)
        findViewById<View>(R.id.btn_next).setOnClickListener { onNextClick() }
    }

    /** The name and type step: a name and positive maximum marks are needed before the schedule. */
    private fun onNextClick() {
        val name = findViewById<EditText>(R.id.et_test_name).text.toString().trim()
        val maxMarks = findViewById<EditText>(R.id.et_max_marks).text.toString().toDoubleOrNull()
        // Each failed check shows its message and returns, so the schedule step never opens. For
        // example, marks of "0", "-5" or "abc" all fail.
        if (name.isEmpty()) return showToastRes(R.string.enter_test_name)
        if (maxMarks == null || maxMarks <= 0) return showToastRes(R.string.enter_valid_max_marks)
        val type = findViewById<RadioGroup>(R.id.rg_test_type).checkedRadioButtonId
        test.testName = name
        test.maxMarks = maxMarks
        test.testType = if (type == R.id.rb_offline) Constants.TestMode.Offline.value else Constants.TestMode.Online.value
        // Any other checked id, including -1 when none is checked, maps to the CMS source with an
        // online type.
        test.onlineTestType = when (type) {
            R.id.rb_offline -> Constants.TestSource.OFFLINE.value
            R.id.rb_online -> Constants.TestSource.PRO_PROFS.value
            else -> Constants.TestSource.CLP_CMS.value
        }
        if (!isEdit) test.numberOfAttempts = 0
        // Offline tests are held at their date and time; a link test is open until its date and time.
        val scheduled = parse(if (test.testType == Constants.TestMode.Offline.value) test.startTime else test.endTime)
        val isCms = test.onlineTestType == Constants.TestSource.CLP_CMS.value
        // Link and offline tests use date and time, while CMS tests use start, end and result
        // calendars; the other group is left null. Because time is a clone, changing the clock
        // never moves the date object.
        date = scheduled.takeUnless { isCms }
        time = scheduled.takeUnless { isCms }?.clone() as Calendar?
        startTime = parse(test.startTime).takeIf { isCms }
        endTime = parse(test.endTime).takeIf { isCms }
        resultDate = parse(test.resultTime).takeIf { isCms }
        findViewById<View>(R.id.ll_test_info).visibility = View.GONE
        // A new fragment is made on each Next press and replaces any earlier one, so timing always
        // points at the latest.
        val fragment = TestTimingFragment.newInstance(batch, test, date, time, startTime, endTime, resultDate, isEdit)
        timing = fragment
        supportFragmentManager.beginTransaction().replace(R.id.fl_container, fragment, TestTimingFragment.TAG).commit()
    }

    override fun setDate(date: Calendar?) {
        this.date = date
    }

    override fun setTime(time: Calendar?) {
        this.time = time
    }

    override fun setAttempts(attempts: Long) {
        this.attempts = attempts
    }

    override fun setRankEnabled(enabled: Boolean) {
        rankEnabled = enabled
    }

    /** A null value (a stored time the form never had) keeps the one held here. */
    override fun setEndTime(endCal: Calendar?) {
        endCal?.let { endTime = it }
    }

    override fun setStartTime(startCal: Calendar?) {
        startCal?.let { startTime = it }
    }

    override fun setResultDate(cal: Calendar?) {
        cal?.let { resultDate = it }
    }

    override fun setResultCheck(value: Int) {
        test.resultCheck = value
    }

    override fun setSmsEnabled(isEnable: Boolean) {
        smsEnabled = isEnable
    }

    /** Sends the test with its schedule; the result options are read from the form's copy of the test. */
    override fun saveTest() {
        // The fragment's copy carries the result options it edited. If no fragment exists, the
        // activity's own test is used.
        val form = timing?.test ?: test
        val body = JsonObject().apply {
            addProperty("testName", test.testName)
            addProperty("maxMarks", test.maxMarks)
            addProperty("testType", test.testType)
            addProperty("onlineTestType", test.onlineTestType)
            if (test.onlineTestType == Constants.TestSource.CLP_CMS.value) {
                addProperty("startTime", format(startTime))
                addProperty("endTime", format(endTime))
            } else {
                // Non-CMS saves need date and time to be set. Only the hour and minute come from
                // the clock: a date at 09:00 with a clock of 14:30 gives that day at 14:30,
                // keeping the date's seconds.
                val clock = time!!
                val at = (date!!.clone() as Calendar).apply {
                    set(Calendar.HOUR_OF_DAY, clock.get(Calendar.HOUR_OF_DAY))
                    set(Calendar.MINUTE, clock.get(Calendar.MINUTE))
                }
                val offline = test.testType == Constants.TestMode.Offline.value
                // A link test keeps its stored start, or now when it has none, and closes at the
                // chosen moment. An offline test starts and ends at that moment.
                addProperty("startTime", if (offline) format(at) else test.startTime ?: format(Calendar.getInstance()))
                addProperty("endTime", format(at))
            }
            if (test.testType == Constants.TestMode.Online.value) addProperty("attemptLimit", attempts)
            addProperty("resultCheck", form.resultCheck)
            // resultDate is sent only when results are set to YES. Otherwise, or when resultDate
            // is null, format gives null and the form's stored resultTime is sent instead.
            addProperty("resultTime", format(resultDate.takeIf { form.resultCheck == Constants.Answer.YES.value }) ?: form.resultTime)
            addProperty("resultSMS", form.resultSMS)
            addProperty("rankEnabled", if (rankEnabled) 1 else 0)
            addProperty("smsEnabled", if (smsEnabled) 1 else 0)
        }
        val token = app.dataManager.getAccessToken()
        val call = if (isEdit) app.dataManager.updateBatchTest(token, test.batchTestId, body)
        else app.dataManager.createBatchTest(token, batch?.batchCode, body)
        showLoading()
        disposables.add(call.subscribeOn(app.schedulerProvider.io()).observeOn(app.schedulerProvider.ui()).subscribe({
            hideLoading()
            // A response without data returns the local test, so the caller always receives one.
            val saved = it.data ?: test
            setResult(RESULT_OK, Intent().putExtra("param_test", saved).putExtra("PARAM_SHAREABILITY_DATA",
                AppSharingData(saved.testName, getString(R.string.test_shared_message, saved.testName, batch?.name))))
            finish()
        }, {
            hideLoading()
            showError((it as? RetrofitException)?.getErrorMessage())
        }))
    }

    override fun onDestroy() {
        // Clearing drops a pending save, so no result or finish runs after the screen is gone.
        disposables.clear()
        super.onDestroy()
    }

    private companion object {
        const val SERVER_TIME = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

        /**
         * Each call builds a fresh formatter in UTC with a literal Z, so formatting and parsing
         * round-trip the same instant. A null input gives null.
         */
        fun format(calendar: Calendar?): String? = calendar?.let {
            SimpleDateFormat(SERVER_TIME, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(it.time)
        }

        /**
         * Text in any other pattern throws from parse up into the caller.
         */
        fun parse(text: String?): Calendar? = text?.let {
            val parsed = SimpleDateFormat(SERVER_TIME, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(it)
            Calendar.getInstance().apply { time = parsed!! }
        }
    }
}
