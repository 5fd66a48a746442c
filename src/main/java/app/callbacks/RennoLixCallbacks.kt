/*
 * Gives a sharing dialog the organisation details and, for each permission name, whether it is
 * granted.
 */
package app.callbacks

import app.permissions.Permission
import co.classplus.app.data.model.login_signup_otp.OrganizationDetails

/**
 * What a sharing dialog asks of the screen that opened it: the organisation (its app link) and
 * the state of runtime permissions.
 */
interface RennoLixCallbacks {
    fun getOrganizationDetails(): OrganizationDetails?

    fun checkPermissions(vararg permission: String): Array<Permission>
}
