/*
 * Holds one drawer entry, its label and where it leads, as listed in
 * OrganizationDetails.drawerOptions.
 */
package co.classplus.app.data.model.drawer

import co.classplus.app.data.model.common.deeplink.DeeplinkModel

/** An option of the navigation drawer, as the organisation configures it. */
class DrawerOptionsModel {
    var displayName: String? = null
    var deeplinkModel: DeeplinkModel? = null
}
