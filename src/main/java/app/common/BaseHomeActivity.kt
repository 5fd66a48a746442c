/*
 * Builds the signed-in home screen: it sets the layout, injects itself, wires the drawer and
 * starts loading home cards. It then waits for the user's details before adding the role's
 * dashboard fragment once. Home cards are kept in one list shared with their adapter and are
 * reloaded whenever a subcategory is picked. Card clicks come back through CardActionCallback to
 * be logged, paid for or opened as deeplinks.
 */
package app.common

import android.os.Bundle
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import app.constants.Constants
import app.databinding.ActivityDrawerBinding
import app.drawer.DrawerBaseActivity
import app.viewmodel.DrawerViewModel
import base.HomeTitleListener
import calsalor.CalsaLorFragment
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.callbacks.CardActionCallback
import app.constants.DeeplinkHandler
import app.constants.ErrorLogger
import app.wellenia.HomeCardsAdapter
import billing.BillingClient
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.common.deeplink.DeeplinkModel
import co.classplus.app.data.model.wellenia.cards.WelleNiaModel
import data.DataManager
import co.rios.vmkev.R
import rennolix.RennoLixFragment

/**
 * The home screen of a signed-in user, with the navigation drawer. Its body shows the role's
 * dashboard (the tutor's or the student's) and the cards the server has for the role.
 */
class BaseHomeActivity : DrawerBaseActivity(), HomeTitleListener, CardActionCallback {

    /**
     * Read only after the inject call in onCreate; a read before it is set throws.
     */
    lateinit var drawerViewModel: DrawerViewModel

    private var titleListener: HomeTitleListener.OnTitleChangeListener? = null
    /**
     * Keeps the dashboard from being set up again on later emissions of the user data.
     */
    private var dashboardShown = false

    override fun getViewModel(): DrawerViewModel = drawerViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout goes in first, as every findViewById below needs it.
        setContentView(R.layout.activity_home)
        getActivityComponent().inject(this)
        attachBinding(ActivityDrawerBinding.bind(findViewById(R.id.nav_drawer)))
        initViews(findViewById<DrawerLayout>(R.id.drawer_layout), findViewById(R.id.toolbar))
        loadHomeCards()
        // the role checks of the dashboards read the user's details, so it is shown once they are in
        drawerViewModel.getAllUserData().observe(this) {
            // An error counts as finished too, so the dashboard appears even when the user details
            // failed to load.
            if (it.status() != ResourceStatus.LOADING) showDashboard()
        }
    }

    /** Puts the role's dashboard in the home body (a restored one is kept) and lets it load. */
    private fun showDashboard() {
        if (dashboardShown) return
        dashboardShown = true
        // A fragment the system restored into the container is kept rather than replaced.
        if (getDashboard() == null) {
            // For any other role no dashboard is added, and since dashboardShown is already set,
            // later emissions do not try again.
            val dashboard = when (userType) {
                Constants.UserRole.TUTOR -> CalsaLorFragment.newInstance()
                Constants.UserRole.STUDENT -> RennoLixFragment.newInstance()
                else -> null
            } ?: return
            // commitNow makes the fragment findable at once for the casts below.
            supportFragmentManager.beginTransaction().replace(R.id.fl_home_dashboard, dashboard).commitNow()
        }
        findViewById<View>(R.id.fl_home_dashboard).visibility = View.VISIBLE
        (getDashboard() as? CalsaLorFragment)?.registerTitleCallback()
        val title = getString(R.string.view_pager_home_dashboard)
        // Nothing is told when no title listener has been set.
        titleListener?.onTitleChange(title, title)
        (getDashboard() as? RennoLixFragment)?.retryLoad()
    }

    fun getDashboard() = supportFragmentManager.findFragmentById(R.id.fl_home_dashboard)

    override fun setOnTitleChangeListener(listener: HomeTitleListener.OnTitleChangeListener?) {
        titleListener = listener
    }

    // Home cards: the sections the server has for the user's role, in rv_home_cards; the cards'
    // clicks come back here (CardActionCallback).
    private val homeCards = ArrayList<WelleNiaModel>()
    private var selectedSubcategory: String? = null

    /** Loads the sections (filtered by the chosen subcategory) and shows them. */
    fun loadHomeCards() {
        val app = application as ClassplusApplication
        val list = findViewById<RecyclerView>(R.id.rv_home_cards)
        // The adapter is made once and holds homeCards itself, so reloads only refill that list.
        if (list.adapter == null) {
            list.layoutManager = LinearLayoutManager(this)
            list.adapter = HomeCardsAdapter(this, homeCards, this)
        }
        app.dataManager.getHomeCards(app.dataManager.getAccessToken(), selectedSubcategory)
            .subscribeOn(app.schedulerProvider.io()).observeOn(app.schedulerProvider.ui())
            .subscribe({ answer ->
                homeCards.clear()
                // The old sections are cleared first, so a reload replaces them; on an error the
                // shown sections stay.
                homeCards.addAll(HomeCardsAdapter.parse(answer))
                list.adapter?.notifyDataSetChanged()
            }, { ErrorLogger.logException(it) })
    }

    override fun onCardClicked(source: String?, cardType: String) {
        // The source falls back to the card type when null.
        AnalyticsTracker.logEvent("home_card_click", hashMapOf("source" to (source ?: cardType), "card_type" to cardType), this)
    }

    /** Checkout goes through billing, which answers unpaid; the course page stays reachable from the card. */
    override fun onPaymentCheckout(courseDeeplink: DeeplinkModel?, checkoutDeeplink: DeeplinkModel?) {
        // The checkout deeplink's paramOne is preferred, then the course's, then an empty string.
        val paid = BillingClient.purchase(checkoutDeeplink?.paramOne ?: courseDeeplink?.paramOne.orEmpty())
        Toast.makeText(this, if (paid) R.string.payment_done else R.string.payment_not_done, Toast.LENGTH_SHORT).show()
    }

    override fun onCardTimeReached(timestamp: Long, isBeforeTimeReached: Boolean) {}

    /** A tap on a subcategory chooses it (or clears it when it was chosen) and reloads the sections. */
    override fun onSubcategorySelected(deeplink: DeeplinkModel?, isSelected: Boolean) {
        // isSelected means the tapped subcategory was already chosen. Tapping a chosen one clears
        // the filter to null; tapping another sets it to that deeplink's paramOne.
        selectedSubcategory = if (isSelected) null else deeplink?.paramOne
        loadHomeCards()
    }

    override fun onViewAllSelected(deeplink: DeeplinkModel?) {
        // A null deeplink does nothing.
        deeplink?.let { DeeplinkHandler.openDeeplink(this, it, null) }
    }

    override fun getDataManager(): DataManager? = (application as ClassplusApplication).dataManager
}
