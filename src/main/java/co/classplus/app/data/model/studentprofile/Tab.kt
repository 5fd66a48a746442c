/*
 * Holds one profile tab as parsed. Explicit getters sit beside the JvmName-renamed property
 * getters, so both tabCategory() and getTabCategory() exist on the JVM.
 */
package co.classplus.app.data.model.studentprofile

/**
 * One tab of a profile as the server lists it; tabCategory picks the screen that shows it. filters: the
 * filters its list offers; subTabs: the lists it is made of (a performance tab shows the first).
 */
class Tab(
    @get:JvmName("tabCategory") val tabCategory: String? = null,
    val title: String? = null,
    @get:JvmName("filters") val filters: ArrayList<SubTabFilter>? = null,
    val subTabs: ArrayList<SubTabs>? = null,
) {
    fun getTabCategory(): String? = tabCategory

    /**
     * Hands back the parsed list itself.
     */
    fun getFilters(): ArrayList<SubTabFilter>? = filters
}
