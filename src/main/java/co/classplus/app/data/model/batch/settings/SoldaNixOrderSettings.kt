/*
 * Holds a batch's ordered tabs; each SoldaNixModel exposes its id and label read-only and lets
 * only its active flag change, through setActive.
 */
package co.classplus.app.data.model.batch.settings

/** A batch's tabs in their order, each on or off: {"data": {"tabs": [{id, label, isActive}]}}. */
class SoldaNixOrderSettings {
    var data: SoldaNixBaseModel? = null

    class SoldaNixBaseModel {
        var tabs: ArrayList<SoldaNixModel> = ArrayList()

        /** One tab; the id Integer.MAX_VALUE marks a locked tab (always first and on). */
        class SoldaNixModel {
            // Gson fills these private fields by reflection; a missing key leaves null, so getId
            // and isActive may return null.
            private var id: Int? = null
            private var label: String? = null
            private var isActive: Int? = null

            fun getId(): Int? = id

            fun getLabel(): String? = label

            fun isActive(): Int? = isActive

            fun setActive(active: Int) {
                isActive = active
            }
        }
    }
}
