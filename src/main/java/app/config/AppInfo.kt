package app.config

import co.classplus.app.ClassplusApplication
import co.rios.vmkev.R

/**
 * Build information of the installed app.
 */
object AppInfo {

    @JvmStatic
    fun appVersion(): String? = ClassplusApplication.appContext.let {
        it.packageManager.getPackageInfo(it.packageName, 0).versionName
    }

    @JvmStatic
    fun getVersionName(): String? = appVersion()

    @JvmStatic
    fun apiVersion(): String? = ClassplusApplication.appContext.getString(R.string.api_version)
}
