/*
 * Declares the dashboard presenter's lifecycle, its session and network checks, the two loads,
 * date formatting for rows, and retrying a failed request by its bundle and tag.
 */
package rennolix

import android.os.Bundle

/**
 * The presenter of the student's tests dashboard.
 */
interface RennoLixMvpPresenter<V : RennoLixView> {

    fun onAttach(view: V)

    fun onDestroy()

    fun isNetworkAvailable(): Boolean

    fun isLoggedIn(): Boolean

    /** The total of the student's tests and their batches. */
    fun loadDashboard()

    /** The tests of one batch with the student's results. */
    fun loadBatchTests(batchCode: String?)

    /** A UTC timestamp as "date, time". */
    fun formatDateTime(dateTime: String?): String

    fun retryRequest(bundle: Bundle?, apiTag: String?)
}
