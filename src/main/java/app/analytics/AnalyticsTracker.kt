package app.analytics

import android.content.Context
import android.util.Log

/**
 * Records the app's analytics events. No analytics service can be had here, so events go to the
 * log.
 */
class AnalyticsTracker {

    companion object {
        private const val TAG = "Analytics"

        fun logEvent(eventName: String?, data: HashMap<String, Any>, context: Context) {
            Log.i(TAG, "$eventName $data (${context.packageName})")
        }

        fun trackEvent(eventName: String?, data: HashMap<String, Any>, context: Context) = logEvent(eventName, data, context)
    }
}
