/*
 * Shows one enquiry and forwards every user action to the presenter; the presenter answers through
 * the EnquiryView methods, which redraw parts of the screen. onCreate must inject and attach the
 * presenter before any presenter call, and onDestroy detaches it. Two pieces of state are kept.
 * enquiry comes from the intent, and its status is changed locally. batches is the list whose
 * order matches the checkboxes drawn in ll_batches, which is how checked boxes are mapped back to
 * batches when converting.
 */
package enquiry.ui

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import co.classplus.app.data.model.base.BatchBaseModel
import co.classplus.app.data.model.enquiry.Enquiry
import co.classplus.app.data.model.enquiry.EnquiryActivitiesModel
import co.classplus.app.data.model.enquiry.EnquiryActivity
import co.classplus.app.data.model.enquiry.EnquiryStatus
import co.classplus.app.ui.base.BaseActivity
import co.rios.vmkev.R
import enquiry.presenter.EnquiryPresenter
import enquiry.presenter.EnquiryView
import java.util.ArrayList
import java.util.Calendar

/**
 * One enquiry: its details and status, its follow-up activities, and converting it into a
 * student of chosen batches. Every call names the tutor a caretaker acts for (-1 for none).
 */
class EnquiryDetailActivity : BaseActivity(), EnquiryView {

    /**
     * Set by inject in onCreate; any use before that throws, because the property is lateinit.
     */
    lateinit var presenter: EnquiryPresenter<EnquiryView>
    private lateinit var enquiry: Enquiry
    private var batches: List<BatchBaseModel> = emptyList()

    /**
     * A getter, so every call asks the presenter afresh and always sends the tutor that is
     * selected at that moment.
     */
    private val caretakerTutorId: Int
        get() = presenter.getSelectedTutorId()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enquiry_detail)
        // Must run before presenter.onAttach and before formatDate below, since both touch the
        // injected presenter.
        getActivityComponent().inject(this)
        presenter.onAttach(this)
        // Throws if the activity was started without the extra; createIntent always puts it in.
        enquiry = intent.getParcelableExtra(EXTRA_ENQUIRY)!!

        findViewById<TextView>(R.id.tv_name).text = enquiry.name
        findViewById<TextView>(R.id.tv_mobile).text = enquiry.mobile
        // createdAt is read in the yyyy-MM-dd pattern and shown in the presenter's date format.
        findViewById<TextView>(R.id.tv_date).text =
            getString(R.string.enquiry_created_on, presenter.formatDate(enquiry.createdAt, SERVER_DATE))
        showStatus()
        findViewById<Spinner>(R.id.sp_activity_type).adapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, ACTIVITY_TYPES)

        // which is the index of the tapped entry, so the third entry sends "converted". The label
        // changes only when the presenter calls onStatusUpdated.
        findViewById<View>(R.id.btn_change_status).setOnClickListener {
            AlertDialog.Builder(this).setTitle(R.string.change_status).setItems(STATUSES) { _, which ->
                presenter.updateEnquiryStatus(enquiry.id, EnquiryStatus(STATUSES[which]), caretakerTutorId)
            }.show()
        }
        findViewById<View>(R.id.btn_delete).setOnClickListener { presenter.deleteEnquiry(enquiry.id, caretakerTutorId) }
        findViewById<View>(R.id.btn_add_activity).setOnClickListener { pickDate() }
        findViewById<View>(R.id.btn_convert).setOnClickListener { presenter.loadBatches() }
        findViewById<View>(R.id.btn_add_student).setOnClickListener { addStudent() }

        // Activities are fetched once, at creation; showActivities replaces the whole list each
        // time it is called.
        presenter.getEnquiryActivities(enquiry.id, caretakerTutorId)
    }

    override fun onDestroy() {
        // Detaching before super.onDestroy stops the presenter from calling back into a destroyed
        // screen.
        presenter.onDetach()
        super.onDestroy()
    }

    private fun showStatus() {
        findViewById<TextView>(R.id.tv_status).text = getString(R.string.enquiry_status, enquiry.status)
    }

    /** The activity's day, then its time; a time already gone is refused. */
    private fun pickDate() {
        // The moment is captured once and serves as both the start values of both pickers and the
        // lower bound for the date.
        val now = Calendar.getInstance()
        DatePickerDialog(this, { _, year, month, day ->
            val date = Calendar.getInstance().apply { set(year, month, day) }
            TimePickerDialog(this, { _, hour, minute ->
                if (presenter.isPastDateTime(date, hour, minute)) {
                    showToastRes(R.string.past_time_not_allowed)
                } else {
                    date.set(Calendar.HOUR_OF_DAY, hour)
                    date.set(Calendar.MINUTE, minute)
                    // The cast holds because the spinner's adapter contains only the
                    // ACTIVITY_TYPES strings.
                    val type = findViewById<Spinner>(R.id.sp_activity_type).selectedItem as String
                    presenter.addActivity(enquiry.id, EnquiryActivity(type, presenter.formatCalendar(date)), caretakerTutorId)
                }
            }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false).show()
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).apply {
            // Days before today cannot be picked, while today stays selectable.
            datePicker.minDate = now.timeInMillis - 1000
        }.show()
    }

    private fun addStudent() {
        val list = findViewById<LinearLayout>(R.id.ll_batches)
        // Child i of ll_batches is read as the checkbox for batches[i], which depends on
        // showBatches adding exactly one CheckBox per batch, in order. With batches A, B, C and
        // the first and third boxes checked, chosen is [A, C]. It is copied into an ArrayList
        // because the presenter takes that type.
        val chosen = ArrayList(batches.filterIndexed { index, _ -> (list.getChildAt(index) as CheckBox).isChecked })
        // With nothing checked, the screen shows a toast and the presenter is not called.
        if (chosen.isEmpty()) {
            showToastRes(R.string.select_batch_first)
            return
        }
        // Name and mobile are sent exactly as typed, untrimmed and possibly empty.
        presenter.addStudent(findViewById<EditText>(R.id.et_student_name).text.toString(),
            findViewById<EditText>(R.id.et_student_mobile).text.toString(), chosen, enquiry.id)
    }

    override fun showMessage(message: Int) = showToastRes(message)

    override fun closeScreen() = finish()

    override fun onStatusUpdated(status: EnquiryStatus?) {
        // Only the status string is kept, so a null status leaves enquiry.status null.
        enquiry.status = status?.value
        showStatus()
    }

    override fun showActivities(activities: EnquiryActivitiesModel) {
        val list = findViewById<LinearLayout>(R.id.ll_activities)
        // Clearing first makes each call replace the rows rather than add to them.
        list.removeAllViews()
        // A null data list draws no rows.
        activities.data.orEmpty().forEach { activity ->
            val row = layoutInflater.inflate(R.layout.item_enquiry_activity, list, false)
            row.findViewById<TextView>(R.id.tv_activity).text =
                "${activity.type} · ${presenter.formatDateTime(activity.time, SERVER_TIME)}"
            row.findViewById<Button>(R.id.btn_activity_status).apply {
                text = activity.status
                setOnClickListener {
                    // The chosen entry's string goes to the presenter; the button text stays as it
                    // is until the list is drawn again.
                    AlertDialog.Builder(context).setTitle(R.string.change_status).setItems(ACTIVITY_STATUSES) { _, which ->
                        presenter.updateActivity(enquiry.id, activity.id, ACTIVITY_STATUSES[which], caretakerTutorId)
                    }.show()
                }
            }
            list.addView(row)
        }
    }

    override fun showBatches(batches: ArrayList<BatchBaseModel>?) {
        // A null list becomes empty. The convert panel still opens but with no checkboxes, so
        // adding a student then only shows the select-batch toast.
        this.batches = batches.orEmpty()
        findViewById<View>(R.id.ll_convert).visibility = View.VISIBLE
        // Name and mobile are prefilled from the enquiry and can be edited before adding.
        findViewById<EditText>(R.id.et_student_name).setText(enquiry.name)
        findViewById<EditText>(R.id.et_student_mobile).setText(enquiry.mobile)
        val list = findViewById<LinearLayout>(R.id.ll_batches)
        list.removeAllViews()
        // Checkboxes are added in list order, which is the order addStudent relies on to match
        // boxes with batches.
        this.batches.forEach { batch -> list.addView(CheckBox(this).apply { text = batch.name }) }
    }

    override fun onStudentAdded() {
        showToastRes(R.string.student_added)
        findViewById<View>(R.id.ll_convert).visibility = View.GONE
        // Marks the enquiry as converted locally; no status update is sent to the server from
        // here.
        onStatusUpdated(EnquiryStatus(CONVERTED))
    }

    companion object {
        const val EXTRA_ENQUIRY = "param_enquiry"
        private const val SERVER_DATE = "yyyy-MM-dd"
        private const val SERVER_TIME = "yyyy-MM-dd HH:mm:ss"
        /**
         * Shared by STATUSES and onStudentAdded, so both use the same status text.
         */
        private const val CONVERTED = "converted"
        /**
         * The order matters: the change-status dialog turns the tapped index into the value sent.
         */
        val STATUSES = arrayOf("open", "follow_up", CONVERTED, "closed")
        val ACTIVITY_TYPES = arrayOf("call", "meeting", "demo")
        val ACTIVITY_STATUSES = arrayOf("pending", "done", "cancelled")

        /**
         * The enquiry travels as a Parcelable extra under EXTRA_ENQUIRY, which onCreate reads
         * back.
         */
        fun createIntent(context: Context, enquiry: Enquiry): Intent =
            Intent(context, EnquiryDetailActivity::class.java).putExtra(EXTRA_ENQUIRY, enquiry)
    }
}
