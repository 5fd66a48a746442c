/*
 * Lists the enquiries of one organization, filtered by the caretaker's chosen tutor when there is
 * one, and opens the detail screen for a tapped row. Loading happens in onResume, so the list is
 * fetched again each time the screen becomes visible. Each load adds a subscription to
 * disposables, and they are all disposed in onDestroy. Failures show a retry that repeats the same
 * load.
 */
package enquiry.ui

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import co.classplus.app.data.model.enquiry.Enquiry
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BaseActivity
import co.rios.vmkev.R
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import yi.SchedulerProvider

/**
 * The enquiries of the signed-in tutor (or of the tutor a caretaker acts for); a tap opens one.
 * The list is read again whenever the screen comes back, so a deleted enquiry leaves it.
 */
class EnquiryListActivity : BaseActivity() {

    /**
     * Both fields are filled by inject in onCreate, before the first onResume needs them.
     */
    lateinit var dataManager: DataManager
    lateinit var schedulerProvider: SchedulerProvider
    /**
     * Clearing in onDestroy disposes every pending load, so no callback reaches a destroyed
     * screen.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enquiry_list)
        setTitle(R.string.enquiries)
        getActivityComponent().inject(this)
    }

    override fun onResume() {
        super.onResume()
        // Also runs on the first showing, right after onCreate, so onCreate does not need to load
        // anything.
        loadEnquiries()
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    private fun loadEnquiries() {
        // A tutor id of -1 means none is selected, so null is sent and no tutor filter is applied.
        val tutorId = dataManager.getSelectedTutorId()
        showLoading()
        // The request runs on the io scheduler, and its result is handled on the ui scheduler,
        // where views may be touched.
        disposables.add(dataManager.getEnquiries(dataManager.getOrganizationId(), if (tutorId == -1) null else tutorId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                hideLoading()
                // A null data list counts as empty and shows tv_empty.
                showEnquiries(it.data.orEmpty())
            }, {
                hideLoading()
                // Prefers the server's message from a RetrofitException and falls back to a
                // generic text; retry reruns the whole load.
                showRetry((it as? RetrofitException)?.getErrorMessage() ?: getString(R.string.something_went_wrong)) {
                    loadEnquiries()
                }
            }))
    }

    private fun showEnquiries(enquiries: List<Enquiry>) {
        val list = findViewById<LinearLayout>(R.id.ll_enquiries)
        list.removeAllViews()
        // The empty label shows only when there are no enquiries, and it hides again once a reload
        // finds some.
        findViewById<View>(R.id.tv_empty).visibility = if (enquiries.isEmpty()) View.VISIBLE else View.GONE
        // Converts 12dp to whole pixels; at a density of 2.0 that is 24px.
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics).toInt()
        enquiries.forEach { enquiry ->
            list.addView(TextView(this).apply {
                text = "${enquiry.name} · ${enquiry.status}"
                setPadding(0, padding, 0, padding)
                // Each row's click captures its own enquiry, so the detail screen opens with the
                // one tapped.
                setOnClickListener { startActivity(EnquiryDetailActivity.createIntent(this@EnquiryListActivity, enquiry)) }
            })
        }
    }
}
