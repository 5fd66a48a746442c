/*
 * Runs login by mobile number through three credentials: an OTP requested here, a WhatsApp id or a
 * Truecaller profile. Each path first reads the typed number through mobile(), which shows a
 * message and stops when the field is blank, and then hands everything to the presenter's
 * performLogin. The presenter answers through its uiState LiveData, which drives the progress bar
 * and either reveals the OTP field or opens home. The BaseView callbacks route every error and
 * message to the single message line. The chosen country code (countryExt) and the OTP sessionId
 * are shared by all the paths.
 */
package co.classplus.app.ui.common.loginV2

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.BaseHomeActivity
import app.common.ResourceStatus
import app.constants.Constants
import app.extensions.setGone
import app.extensions.setVisible
import app.signup.CountryAdapter
import app.signup.LoginPresenter
import app.signup.LoginUiState
import co.classplus.app.data.model.login_signup_otp.ParentLoginDetails
import co.classplus.app.data.model.login_signup_otp.StudentLoginDetails
import co.classplus.app.data.model.login_signup_otp.TutorLoginDetails
import co.classplus.app.data.model.login_signup_otp.UserLoginDetails
import co.classplus.app.data.model.signups.CountryResponse
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BaseActivity
import co.classplus.app.ui.base.BaseView
import co.classplus.app.ui.base.BaseViewListener
import co.rios.vmkev.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.otpless.OtplessManager
import com.truecaller.android.sdk.TrueProfile
import com.truecaller.android.sdk.TruecallerSdk
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import yi.SchedulerProvider

/**
 * Login by mobile number: pick the country code, get an OTP and verify it, or sign in through
 * WhatsApp or Truecaller. A successful login opens home.
 */
class LoginLandingActivity : BaseActivity(), BaseView, CountryAdapter.CountryListener {

    /**
     * These three are set by the injection in onCreate, so reading any of them before that call
     * fails.
     */
    lateinit var dataManager: DataManager
    lateinit var schedulerProvider: SchedulerProvider
    lateinit var presenter: LoginPresenter

    private var listener: BaseViewListener? = null
    private val disposables = CompositeDisposable()
    /**
     * This country code goes with every request and is shown beside the number. It starts at 91
     * and changes only in onCountrySelected.
     */
    private var countryExt = "91"
    /**
     * This is set only when an OTP request succeeds. WhatsApp and Truecaller logins carry whatever
     * value is here, which is null if no OTP was requested.
     */
    private var sessionId: Long? = null
    /**
     * The last picker opened, kept so that a selection can dismiss it.
     */
    private var countryDialog: BottomSheetDialog? = null

    private lateinit var countryCodeView: TextView
    private lateinit var mobileView: EditText
    private lateinit var otpLayout: View
    private lateinit var otpView: EditText
    private lateinit var messageView: TextView
    private lateinit var progress: ProgressBar

    /**
     * Read from an integer resource on each access; it is sent with the OTP request.
     */
    override val orgId: Int
        get() = resources.getInteger(R.integer.org_id)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_landing)
        // Must run before the check below, which reads dataManager.
        getActivityComponent().inject(this)
        // A signed-in user (back here after switching child, say) goes on to home; a guest signs up.
        if (dataManager.getLoginMode() == Constants.LoginMode.MODE_LOGGED_IN.type &&
            dataManager.getUserType() != Constants.UserRole.GUEST.value) {
            // Returning here skips the view setup. The views stay unset, and this instance never
            // observes the presenter's state.
            openHome()
            return
        }
        countryCodeView = findViewById(R.id.tv_country_code)
        mobileView = findViewById(R.id.et_mobile)
        otpLayout = findViewById(R.id.layout_otp)
        otpView = findViewById(R.id.et_otp)
        messageView = findViewById(R.id.tv_message)
        progress = findViewById(R.id.progress)

        countryCodeView.text = getString(R.string.country_code, countryExt)
        countryCodeView.setOnClickListener { showCountryPicker() }
        findViewById<View>(R.id.btn_get_otp).setOnClickListener { generateOtp() }
        // Verifying sends the typed OTP together with the sessionId saved by generateOtp.
        findViewById<View>(R.id.btn_verify).setOnClickListener { login(otp = otpView.text.toString()) }
        findViewById<View>(R.id.btn_whatsapp).setOnClickListener {
            // The callback's waId becomes the login credential, sent with the same country code
            // and number.
            mobile()?.let { OtplessManager.start(countryExt, it) { response -> login(whatsappId = response.waId) } }
        }
        findViewById<View>(R.id.btn_truecaller).setOnClickListener {
            // The returned profile is passed to login as trueProfile, with no OTP or session of
            // its own.
            mobile()?.let { TruecallerSdk.getUserProfile(countryExt, it) { profile -> login(trueProfile = profile) } }
        }

        // Every update toggles the progress bar. Only a SUCCESS that carries OPEN_HOME or OPEN_OTP
        // changes what is shown; other statuses change nothing else.
        presenter.uiState.observe(this) { resource ->
            showLoading(resource.status == ResourceStatus.LOADING)
            if (resource.status == ResourceStatus.SUCCESS) when (resource.data) {
                LoginUiState.OPEN_HOME -> openHome()
                // Reveals the same OTP layout that a successful generateOtp shows.
                LoginUiState.OPEN_OTP -> otpLayout.setVisible()
                null -> Unit
            }
        }
    }

    private fun openHome() {
        startActivity(Intent(this, BaseHomeActivity::class.java))
        // Finishing removes login from the back stack, so back from home does not return here.
        finish()
    }

    override fun onDestroy() {
        // Clears pending OTP requests so that their callbacks do not touch views after
        // destruction.
        disposables.clear()
        super.onDestroy()
    }

    /** The mobile number typed, or null with a message when there is none. */
    private fun mobile(): String? {
        // The text is trimmed, so a field holding only spaces counts as empty and gives null.
        val mobile = mobileView.text.toString().trim()
        if (mobile.isEmpty()) showErrorMessage(getString(R.string.enter_mobile_number))
        return mobile.ifEmpty { null }
    }

    private fun generateOtp() {
        val mobile = mobile() ?: return
        val body = JsonObject().apply {
            addProperty("countryExt", countryExt)
            addProperty("mobile", mobile)
            addProperty("orgId", orgId)
        }
        showLoading(true)
        disposables.add(
            dataManager.generateOtp(body)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe({
                    showLoading(false)
                    // The session id is read from data.sessionId and kept for the later login
                    // call.
                    sessionId = it.getAsJsonObject("data").get("sessionId").asLong
                    // Confirms the number the code was sent to, with its country code.
                    messageView.text = getString(R.string.otp_sent_to, countryExt, mobile)
                    otpLayout.setVisible()
                }, {
                    showLoading(false)
                    // Through handleError, the server's message is shown, or else the generic
                    // login error.
                    handleError(it as? RetrofitException, null, null)
                })
        )
    }

    private fun login(otp: String? = null, whatsappId: String? = null,
                      trueProfile: TrueProfile? = null) {
        val mobile = mobile() ?: return
        // Passes the mobile contact mode, country code and number together with all three
        // credentials; those not given go as null.
        presenter.performLogin(Constants.ContactMode.MOBILE.value, null, countryExt, mobile, null,
            otp, sessionId, trueProfile, whatsappId)
    }

    private fun showCountryPicker() {
        // The raw file is read and sorted again on each opening, and each call builds a new
        // dialog.
        val countries = loadCountries()
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(R.layout.dialog_country_picker)
        val adapter = CountryAdapter(this, countries, countries, this)
        dialog.findViewById<RecyclerView>(R.id.rv_countries)!!.apply {
            layoutManager = LinearLayoutManager(this@LoginLandingActivity)
            this.adapter = adapter
        }
        dialog.findViewById<EditText>(R.id.et_search)!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                // A blank search restores the full list; any other text filters it after trimming.
                if (s.isNullOrBlank()) adapter.resetList() else adapter.filter.filter(s.toString().trim())
            }
        })
        countryDialog = dialog
        dialog.show()
    }

    /** The countries of res/raw/countries.json by name, with a header before each initial. */
    private fun loadCountries(): ArrayList<CountryResponse> {
        // Reads the whole file as text; use closes the reader even when reading fails.
        val json = resources.openRawResource(R.raw.countries).bufferedReader().use { it.readText() }
        val rows = ArrayList<CountryResponse>()
        // Countries are sorted by name, and a header row goes in whenever the initial changes:
        // Albania, Algeria, Belgium become A, Albania, Algeria, B, Belgium. A header's countryname
        // is its own letter, so the next country's initial is compared against it correctly.
        Gson().fromJson(json, Array<CountryResponse>::class.java).sortedBy { it.countryname }.forEach {
            val initial = it.countryname.orEmpty().take(1)
            if (rows.lastOrNull()?.countryname?.take(1) != initial) rows.add(CountryResponse(initial, isHeader = true))
            rows.add(it)
        }
        return rows
    }

    override fun onCountrySelected(country: CountryResponse) {
        // countryISO becomes countryExt; a country without one leaves it empty.
        countryExt = country.countryISO.orEmpty()
        countryCodeView.text = getString(R.string.country_code, countryExt)
        countryDialog?.dismiss()
    }

    override fun setListener(listener: BaseViewListener) {
        this.listener = listener
    }

    override fun showErrorMessage(message: String) {
        // All messages, errors included, share this one line, and each new one replaces the last.
        messageView.text = message
    }

    override fun sendEvent(event: BaseView.Event) {
        // Only text messages are shown; every other event is ignored.
        if (event is BaseView.Event.Message.Text) showErrorMessage(event.text)
    }

    override fun showLoading(show: Boolean) {
        if (show) progress.setVisible() else progress.setGone()
    }

    override fun showDialog(drawable: Int?, colorFilter: String?, buttonText: String?, message: String?, description: String?) {
        AlertDialog.Builder(this).setTitle(message).setMessage(description)
            .setPositiveButton(buttonText ?: getString(android.R.string.ok), null).show()
    }

    /**
     * False once the activity is finishing or destroyed.
     */
    override fun isAttached(): Boolean = !isFinishing && !isDestroyed

    @Suppress("DEPRECATION")
    override fun hasNetwork(): Boolean =
        (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

    override fun showMessage(bundle: Bundle?, message: String?) {
        // The bundle is ignored, and a null message shows nothing.
        message?.let { showErrorMessage(it) }
    }

    override fun saveUserDetails(userDetails: UserLoginDetails) {
        dataManager.saveUserDetails(userDetails)
    }

    override fun saveLoginSession(userDetails: UserLoginDetails) {
        dataManager.saveLoginSession(userDetails)
    }

    override fun handleError(e: RetrofitException?, bundle: Bundle?, errorMessage: String?) {
        // Uses the server's message first, then the given text, then the generic login error.
        showErrorMessage(e?.getErrorMessage() ?: errorMessage ?: getString(R.string.error_logging_in))
    }

    // Home opens on OPEN_HOME, which follows each of these; the role's details are saved by then.
    override fun onParentLogin(parentLoginDetails: ParentLoginDetails) = Unit

    override fun onStudentLogin(studentLoginDetails: StudentLoginDetails) = Unit

    override fun onTutorLogin(tutorLoginDetails: TutorLoginDetails) = Unit

    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent = Intent(context, LoginLandingActivity::class.java)
    }
}
