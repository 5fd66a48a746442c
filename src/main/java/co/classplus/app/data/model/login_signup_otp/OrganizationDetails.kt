/*
 * Holds the organisation's app settings and the answer that nests them as
 * data.organizationDetails; Gson fills both, and Int flags without a value default to 0 or null.
 */
package co.classplus.app.data.model.login_signup_otp

import co.classplus.app.data.model.drawer.DrawerOptionsModel
import com.google.gson.annotations.SerializedName

/**
 * The organisation whose app this is: its drawer options, links, flags and the latest side-loaded
 * build. Flags are Constants.Answer values.
 */
class OrganizationDetails {
    var name: String? = null
    var appIconUrl: String? = null
    var appUrl: String? = null
    /**
     * An absent key keeps the empty list.
     */
    var drawerOptions: ArrayList<DrawerOptionsModel> = ArrayList()
    var isShareOnFacebookVisible: Int? = null
    var isWatermarkEnabled: Int = 0
    var isWebSocketEnabled: Int? = null
    var surveyEnabled: Int? = null
    var showTCAcceptedDialog: Int? = null
    var latestApkVersion: String? = null
    /**
     * Pins the key "apkURL", so renaming the property leaves what Gson reads unchanged.
     */
    @SerializedName("apkURL")
    var apkURL: String? = null
    var isForceUpdateAPKEnabled: Int = 0
    var isAutoApkUpdateEnabled: Int = 0
    /** The organisation's dialling code (without "+"), put before the mobile numbers it adds. */
    var countryISO: String? = null

    /** Whether the organisation has the resources feature (Constants.Answer). */
    var isResourcesFeature: Int = 0

    /**
     * The property's Kotlin getter is isResourcesFeature(), so this explicit
     * getIsResourcesFeature() adds the Java name without a signature clash.
     */
    fun getIsResourcesFeature(): Int = isResourcesFeature
}

/** The organisation-details answer: {"data": {"organizationDetails": …}}. */
class OrgDetailsResponse {
    @SerializedName("data")
    var orgDetailsData: OrgDetailsData? = null

    class OrgDetailsData {
        var organizationDetails: OrganizationDetails? = null
    }

}
