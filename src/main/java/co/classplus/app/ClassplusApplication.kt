package co.classplus.app

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.provider.Settings

/**
 * The app's Application: holds the application context that helpers and enum initialisers read
 * statically.
 */
class ClassplusApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        C = this
        appContext = this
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
    }
}
