/*
 * Starts the app's shared services once per process. It stores the application context in a static
 * field, builds the Retrofit API and the data manager on top of it, and creates the component that
 * injects activities. Other code reaches these through the instance or the companion's static
 * accessors, all of which need onCreate to have run first.
 */
package co.classplus.app

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.provider.Settings
import androidx.work.Configuration
import co.classplus.app.data.network.retrofit.ApiService
import co.classplus.app.data.network.retrofit.RxErrorHandlingCallAdapterFactory
import co.classplus.app.di.ActivityComponent
import co.classplus.app.ui.common.offline.manager.OfflineManager
import co.rios.vmkev.R
import data.AppDataManager
import data.DataManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import yi.AppSchedulerProvider
import yi.SchedulerProvider

/**
 * The app's Application: holds the application context that helpers and enum initialisers read
 * statically, builds the data layer and the component that injects the screens.
 */
class ClassplusApplication : Application(), Configuration.Provider {

    /**
     * Set in onCreate; reading it before then throws.
     */
    lateinit var dataManager: DataManager
        private set
    val schedulerProvider: SchedulerProvider = AppSchedulerProvider()
    lateinit var component: ActivityComponent
        private set
    private val offlineManager = OfflineManager()

    override fun onCreate() {
        super.onCreate()
        // Stored first so that anything built below that reads the static context finds it.
        appContext = this
        // Retrofit rejects a base URL that does not end in a slash, so the resource value must end
        // in one.
        val api = Retrofit.Builder()
            .baseUrl(getString(R.string.api_base_url))
            .client(OkHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory())
            .build()
            .create(ApiService::class.java)
        // The data manager gets the application and the API built just above.
        dataManager = AppDataManager(this, api)
        component = ActivityComponent(this)
    }

    /**
     * Never null here, because the manager is created together with the application.
     */
    fun getOfflineManager(): OfflineManager? = offlineManager

    /** WorkManager starts on first use with this configuration. */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    private val rxBus = co.classplus.app.utils.RxBus()

    /** The app's event bus. */
    fun getRxBus(): co.classplus.app.utils.RxBus = rxBus

    fun component(): ActivityComponent = component
    companion object {
        /** Read as a static field from Java (Constants' enums) and Kotlin. */
        lateinit var appContext: Context

        /**
         * The same context as appContext, exposed as a static property.
         */
        @JvmStatic
        val context: Context
            get() = appContext

        /** Config and settings are in SharedDataStore for this process. */
        var isSharedDataLoaded = false

        /** The organisation's app features are in SharedDataStore for this process. */
        var isAppConfigLoaded = false

        @JvmStatic
        fun getClassplusApplicationContext(): Context = appContext

        /**
         * ANDROID_ID from Settings.Secure; the result may be null.
         */
        @SuppressLint("HardwareIds")
        @JvmStatic
        fun getDeviceId(): String? = Settings.Secure.getString(appContext.contentResolver, Settings.Secure.ANDROID_ID)

        /** Identifies this device to the server at login. */
        @JvmStatic
        fun getFingerprintId(): String? = getDeviceId()
    }
}
