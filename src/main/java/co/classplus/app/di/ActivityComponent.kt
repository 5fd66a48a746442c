/*
 * Builds each screen's dependencies by hand from the application's shared dataManager and
 * schedulerProvider. A screen calls the inject overload for its own type, which either sets those
 * fields directly or creates a presenter with a fresh CompositeDisposable. View models go through
 * ViewModelProvider, with either a one-off factory or vmFactory, so they survive configuration
 * changes. Plain presenters are rebuilt on every inject call. Some overloads do nothing at all.
 */
package co.classplus.app.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.batch.tests.RennoLixFragment
import app.batch.tests.RennoLixViewModel
import app.common.BaseHomeActivity
import app.ui.testtiming.TestTimingFragment
import app.ui.testtiming.TestTimingPresenter
import app.feemanagement.paidfees.PaidFeesFragment
import app.feemanagement.paidfees.PaidFeesPresenter
import app.dalmero.PaymentsFragment
import app.ui.assignment.AssignmentListFragment
import app.ui.assignment.AssignmentPresenter
import app.dalmero.PaymentsTabPresenter
import app.fees.unpaid.UnpaidUpcomingFragment
import payments.ui.FeeTransactionsPresenter
import app.signup.LoginPresenter
import app.viewmodel.DrawerViewModel
import co.classplus.app.ClassplusApplication
import co.classplus.app.ui.common.loginV2.LoginLandingActivity
import co.classplus.app.ui.common.splash.KSplashActivity
import co.classplus.app.ui.common.edituserprofile.EditUserProfile
import co.classplus.app.ui.common.userprofile.UserProfileActivity
import co.classplus.app.ui.common.userprofile.UserProfilePresenter
import co.classplus.app.ui.common.userprofile.batches.ProfileBatchesFragment
import co.classplus.app.ui.common.userprofile.info.ProfileInfoFragment
import io.reactivex.disposables.CompositeDisposable
import app.content.ContentActivity
import app.content.presenter.ContentPresenter
import app.settings.SettingsActivity
import app.settings.presenter.SettingsPresenter
import ui.notices.NoticeDetailActivity
import enquiry.presenter.EnquiryPresenter
import enquiry.ui.EnquiryDetailActivity
import enquiry.ui.EnquiryListActivity
import app.homework.ui.HomeworkCreateUpdateFragment
import app.homework.ui.HomeworkCreateViewModel
import app.homework.ui.HomeworkListActivity
import app.freeresources.ui.StudyMaterialFragment
import app.freeresources.ui.StudyMaterialViewModel

/**
 * Hands each screen the data layer and creates its presenter.
 */
class ActivityComponent(private val app: ClassplusApplication) {

    fun inject(activity: KSplashActivity) {
        activity.dataManager = app.dataManager
    }

    fun inject(activity: BaseHomeActivity) {
        // ViewModelProvider returns the instance already stored for this activity, so the factory
        // lambda runs only the first time and not after a rotation.
        activity.drawerViewModel = ViewModelProvider(activity, factory {
            DrawerViewModel(app.dataManager, app.schedulerProvider)
        }).get(DrawerViewModel::class.java)
    }

    fun inject(activity: LoginLandingActivity) {
        activity.dataManager = app.dataManager
        activity.schedulerProvider = app.schedulerProvider
        // LoginPresenter is fetched through ViewModelProvider like a view model, so it is created
        // once per activity scope, with the activity passed in at that moment.
        activity.presenter = ViewModelProvider(activity, factory {
            LoginPresenter(app.dataManager, CompositeDisposable(), app.schedulerProvider, activity)
        }).get(LoginPresenter::class.java)
    }

    /** Creates the view models that fragments ask for by class. */
    val vmFactory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        // Keys must be the exact class that is asked for: a subclass or any unlisted class makes
        // create throw IllegalArgumentException. RoomViewModel receives a function rather than a
        // value, so it reads the live org settings from dataManager each time it calls it.
        private val creators: Map<Class<*>, () -> ViewModel> = mapOf(
            DrawerViewModel::class.java to { DrawerViewModel(app.dataManager, app.schedulerProvider) },
            RennoLixViewModel::class.java to { RennoLixViewModel(app.dataManager, app.schedulerProvider) },
            viewmodels.RoomViewModel::class.java to { viewmodels.RoomViewModel { app.dataManager.getLiveOrgSettings() } },
            StudyMaterialViewModel::class.java to { StudyMaterialViewModel(app.dataManager, app.schedulerProvider) },
            HomeworkCreateViewModel::class.java to { HomeworkCreateViewModel(app.dataManager, app.schedulerProvider) },
        )

        // The cast holds because each key is paired with a creator of that same class.
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            (creators[modelClass] ?: throw IllegalArgumentException("Unknown view model $modelClass"))() as T
    }

    fun inject(fragment: calsalor.CalsaLorFragment) {
        // Every call makes a new presenter with its own CompositeDisposable, so nothing carries
        // over when the fragment is recreated.
        fragment.presenter = calsalor.DashboardPresenter(app.dataManager, app.schedulerProvider, CompositeDisposable())
    }

    /**
     * Distinct from the overload for app.batch.tests.RennoLixFragment below; the call site's
     * declared argument type picks which one runs.
     */
    fun inject(fragment: rennolix.RennoLixFragment) {
        fragment.presenter = rennolix.RennoLixPresenter(app.dataManager, app.schedulerProvider, CompositeDisposable())
    }

    /** The app's events, as screens subscribe to them. */
    fun eventBus(): io.reactivex.Observable<Any> = app.getRxBus().toObservable()

    /**
     * Does nothing; in this class RennoLixViewModel is created only through vmFactory.
     */
    fun inject(fragment: RennoLixFragment) = Unit

    /**
     * Same view model type as BatchListActivity, but each activity's provider holds its own
     * instance, so the two share no state.
     */
    fun inject(activity: co.classplus.app.ui.tutor.batchdetails.BatchDetailsActivity) {
        activity.viewModel = ViewModelProvider(activity, factory {
            co.classplus.app.ui.tutor.batchdetails.BatchesViewModel(app.dataManager, app.schedulerProvider)
        }).get(co.classplus.app.ui.tutor.batchdetails.BatchesViewModel::class.java)
    }

    fun inject(activity: co.classplus.app.ui.tutor.batchdetails.BatchListActivity) {
        activity.viewModel = ViewModelProvider(activity, factory {
            co.classplus.app.ui.tutor.batchdetails.BatchesViewModel(app.dataManager, app.schedulerProvider)
        }).get(co.classplus.app.ui.tutor.batchdetails.BatchesViewModel::class.java)
    }

    fun inject(fragment: PaidFeesFragment) {
        fragment.presenter = PaidFeesPresenter(app.dataManager, app.schedulerProvider, CompositeDisposable())
    }

    /**
     * This fragment is paired with FeeTransactionsPresenter.
     */
    fun inject(fragment: UnpaidUpcomingFragment) {
        fragment.presenter = FeeTransactionsPresenter(app.dataManager, app.schedulerProvider, CompositeDisposable())
    }

    /**
     * Sets dataManager as well as building the presenter, so the activity can also reach the data
     * layer directly.
     */
    fun inject(activity: SettingsActivity) {
        activity.dataManager = app.dataManager
        activity.presenter = SettingsPresenter(app.dataManager, app.schedulerProvider, CompositeDisposable())
    }

    fun inject(activity: ContentActivity) {
        activity.presenter = ContentPresenter(app.dataManager, app.schedulerProvider, CompositeDisposable())
    }

    /**
     * No presenter here; the activity gets only the data layer and the schedulers.
     */
    fun inject(activity: NoticeDetailActivity) {
        activity.dataManager = app.dataManager
        activity.schedulerProvider = app.schedulerProvider
    }

    fun inject(activity: EnquiryListActivity) {
        activity.dataManager = app.dataManager
        activity.schedulerProvider = app.schedulerProvider
    }

    fun inject(activity: EnquiryDetailActivity) {
        activity.presenter = EnquiryPresenter(app.dataManager, app.schedulerProvider, CompositeDisposable())
    }

    fun inject(activity: batch.settings.BatchSettingsActivity) {
        activity.presenter = batch.settings.BatchSettingsPresenter(app.dataManager, app.schedulerProvider, CompositeDisposable())
    }

    fun inject(activity: app.soldanix.BatchTabOrderActivity) {
        activity.dataManager = app.dataManager
        activity.schedulerProvider = app.schedulerProvider
    }

    fun inject(fragment: studentselection.BatchStudentsFragment) {
        fragment.presenter = studentselection.BatchStudentsPresenter(app.dataManager, app.schedulerProvider, CompositeDisposable())
    }

    fun inject(activity: attendance.AttendanceActivity) {
        activity.presenter = attendance.AttendancePresenter(app.dataManager, app.schedulerProvider, CompositeDisposable())
    }

    fun inject(fragment: attendance2.AttendanceDetailFragment) {
        fragment.presenter = attendance2.AttendancePresenter(app.dataManager, app.schedulerProvider, CompositeDisposable())
    }

    /**
     * Each of the four profile screens gets its own UserProfilePresenter, so an activity and its
     * fragments share none through this class.
     */
    fun inject(activity: UserProfileActivity) {
        activity.presenter = UserProfilePresenter(app.dataManager, app.schedulerProvider, CompositeDisposable())
    }

    fun inject(fragment: ProfileInfoFragment) {
        fragment.presenter = UserProfilePresenter(app.dataManager, app.schedulerProvider, CompositeDisposable())
    }

    fun inject(fragment: ProfileBatchesFragment) {
        fragment.presenter = UserProfilePresenter(app.dataManager, app.schedulerProvider, CompositeDisposable())
    }

    fun inject(activity: EditUserProfile) {
        activity.presenter = UserProfilePresenter(app.dataManager, app.schedulerProvider, CompositeDisposable())
    }

    fun inject(fragment: TestTimingFragment) {
        fragment.presenter = TestTimingPresenter(app.dataManager, app.schedulerProvider, CompositeDisposable())
    }

    fun inject(fragment: tests.stats.TestStatsFragment) {
        fragment.presenter = mvp.TestStatsPresenter(app.dataManager, app.schedulerProvider, CompositeDisposable())
    }

    /**
     * Nothing to set; StudyMaterialViewModel is one of vmFactory's creators.
     */
    fun inject(fragment: StudyMaterialFragment) = Unit

    /**
     * Nothing to set; HomeworkCreateViewModel is one of vmFactory's creators.
     */
    fun inject(fragment: HomeworkCreateUpdateFragment) = Unit

    /**
     * Like the notice and enquiry list screens, this one gets only dataManager and
     * schedulerProvider.
     */
    fun inject(activity: HomeworkListActivity) {
        activity.dataManager = app.dataManager
        activity.schedulerProvider = app.schedulerProvider
    }

    fun inject(activity: homework.ui.HomeworkStudentActivity) {
        activity.presenter = homework.ui.HomeworkStudentPresenter(app.dataManager, app.schedulerProvider, CompositeDisposable())
    }

    fun inject(fragment: PaymentsFragment) {
        fragment.presenter = PaymentsTabPresenter(app.dataManager, app.schedulerProvider, CompositeDisposable())
    }

    fun inject(fragment: performance.PerformanceFragment) {
        fragment.presenter = performance.PerformancePresenter(app.dataManager, app.schedulerProvider, CompositeDisposable())
    }

    fun inject(fragment: AssignmentListFragment) {
        fragment.presenter = AssignmentPresenter(app.dataManager, app.schedulerProvider, CompositeDisposable())
    }

    fun inject(fragment: studentprofile.PurchasedCoursesFragment) {
        fragment.presenter = studentprofile.PurchasedCoursesPresenter(app.dataManager, app.schedulerProvider, CompositeDisposable())
    }

    /**
     * Ignores modelClass and returns whatever create builds, so each caller must ask get() for the
     * same class its lambda constructs, as every caller above does. A new factory is made per
     * call, but ViewModelProvider invokes it only when no instance is stored yet.
     */
    private fun factory(create: () -> ViewModel) = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = create() as T
    }
}
