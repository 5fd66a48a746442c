/*
 * Looks up every view of the drawer panel in the constructor and keeps each one as a field, fixed
 * from the moment bind is called. The root passed to bind must already be inflated from
 * activity_drawer, because this class has no inflate method. Callers then work with these fields
 * instead of searching the hierarchy again.
 */
package app.databinding

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.rios.vmkev.R

/**
 * The views of the navigation drawer's panel (layout activity_drawer).
 */
class ActivityDrawerBinding private constructor(val root: View) {
    val rvDrawerOptions: RecyclerView = root.findViewById(R.id.rv_drawer_options)
    val ivAppIcon: ImageView = root.findViewById(R.id.iv_app_icon)
    val ivProfile: ImageView = root.findViewById(R.id.iv_profile)
    val ivChildProfile: ImageView = root.findViewById(R.id.iv_child_profile)
    val tvName: TextView = root.findViewById(R.id.tv_name)
    val tvBio: TextView = root.findViewById(R.id.tv_bio)
    val tvUserRole: TextView = root.findViewById(R.id.tv_user_role)
    val tvPremiumExpiry: TextView = root.findViewById(R.id.tv_premium_expiry)
    val tvUpdateNow: TextView = root.findViewById(R.id.tv_update_now)
    val llShareApp: View = root.findViewById(R.id.ll_share_app)
    val llShareAppGuest: View = root.findViewById(R.id.ll_share_app_guest)
    val llSwitchChild: View = root.findViewById(R.id.ll_switch_child)
    val llGetPremium: View = root.findViewById(R.id.ll_get_premium)
    val llPremium: View = root.findViewById(R.id.ll_premium)
    val llGuestSignup: View = root.findViewById(R.id.ll_guest_signup)
    val llUpdateAvailable: View = root.findViewById(R.id.ll_update_available)
    val btnSignup: Button = root.findViewById(R.id.btn_signup)

    companion object {
        // The constructor is private, so this is the only way to create the binding, and it takes
        // a root that is already inflated.
        @JvmStatic
        fun bind(root: View) = ActivityDrawerBinding(root)
    }
}
