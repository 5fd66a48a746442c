package co.classplus.app.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.common.BaseHomeActivity
import app.signup.LoginPresenter
import app.viewmodel.DrawerViewModel
import co.classplus.app.ClassplusApplication
import co.classplus.app.ui.common.loginV2.LoginLandingActivity
import co.classplus.app.ui.common.splash.KSplashActivity
import io.reactivex.disposables.CompositeDisposable

/**
 * Hands each screen the data layer and creates its presenter.
 */
class ActivityComponent(private val app: ClassplusApplication) {

    fun inject(activity: KSplashActivity) {
        activity.dataManager = app.dataManager
    }

    fun inject(activity: BaseHomeActivity) {
        activity.drawerViewModel = ViewModelProvider(activity, factory {
            DrawerViewModel(app.dataManager, app.schedulerProvider)
        }).get(DrawerViewModel::class.java)
    }

    fun inject(activity: LoginLandingActivity) {
        activity.dataManager = app.dataManager
        activity.schedulerProvider = app.schedulerProvider
        activity.presenter = ViewModelProvider(activity, factory {
            LoginPresenter(app.dataManager, CompositeDisposable(), app.schedulerProvider, activity)
        }).get(LoginPresenter::class.java)
    }

    /** Creates the view models that fragments ask for by class. */
    val vmFactory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        private val creators: Map<Class<*>, () -> ViewModel> = mapOf(
            DrawerViewModel::class.java to { DrawerViewModel(app.dataManager, app.schedulerProvider) },
            viewmodels.RoomViewModel::class.java to { viewmodels.RoomViewModel { app.dataManager.getLiveOrgSettings() } },
        )

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            (creators[modelClass] ?: throw IllegalArgumentException("Unknown view model $modelClass"))() as T
    }

    private fun factory(create: () -> ViewModel) = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = create() as T
    }
}
