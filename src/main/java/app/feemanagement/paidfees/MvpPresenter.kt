/*
 * States what the paid-fees screen needs from its presenter: attaching the view, loading batches,
 * loading a page of payments and the totals under the same filters, and the paging and role checks
 * the screen consults before loading more.
 */
package app.feemanagement.paidfees

/** The paid-fees list's presenter. */
interface MvpPresenter<V> {

    fun onAttach(view: V)

    fun onDetach()

    /** Loads the batches of the filter. */
    fun loadBatches(tutorId: Int)

    fun loadPayments(startDate: String?, endDate: String?, tutorId: Int, batchIds: HashSet<Int>?)

    fun loadSummary(startDate: String?, endDate: String?, tutorId: Int, batchIds: HashSet<Int>?)

    fun resetPage()

    fun isLoading(): Boolean

    fun hasMorePages(): Boolean

    fun setSearchQuery(query: String?)

    fun isTutor(): Boolean

    fun isStudent(): Boolean

    fun isBatchFilterRestricted(): Boolean

    fun getPermissionArray(permission: String): Array<String>

    /** The tutor whose fees are listed; -1 for none. */
    fun getUserId(): Int
}
