package co.classplus.app

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.provider.Settings
import co.classplus.app.data.network.retrofit.ApiService
import co.classplus.app.data.network.retrofit.RxErrorHandlingCallAdapterFactory
import co.classplus.app.di.ActivityComponent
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
class ClassplusApplication : Application() {

    lateinit var dataManager: DataManager
        private set
    val schedulerProvider: SchedulerProvider = AppSchedulerProvider()
    lateinit var component: ActivityComponent
        private set

    override fun onCreate() {
        super.onCreate()
        C = this
        appContext = this
        val api = Retrofit.Builder()
            .baseUrl(getString(R.string.api_base_url))
            .client(OkHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory())
            .build()
            .create(ApiService::class.java)
        dataManager = AppDataManager(this, api)
        component = ActivityComponent(this)
    }

    companion object {
        /** Read as a static field from Java (Constants' enums) and Kotlin. */
        lateinit var C: Context

        /** The same context as [C]; Java reads it as a field too. */
        lateinit var appContext: Context

        @JvmStatic
        val context: Context
            get() = C

        @SuppressLint("HardwareIds")
        @JvmStatic
        fun getDeviceId(): String? = Settings.Secure.getString(C.contentResolver, Settings.Secure.ANDROID_ID)

        /** Identifies this device to the server at login. */
        @JvmStatic
        fun getFingerprintId(): String? = getDeviceId()
    }
}
