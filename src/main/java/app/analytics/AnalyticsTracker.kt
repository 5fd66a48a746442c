/*
 * Writes analytics events as info lines in the Android log under one tag. Every card-click
 * overload ends in the first trackCardClick. That method copies the caller's values, adds the card
 * fields that are present, and passes the lot to logEvent with the card section as the event name.
 * track writes its line directly.
 */
package app.analytics

import android.content.Context
import android.util.Log
import co.classplus.app.data.model.common.deeplink.DeeplinkModel

/**
 * Records the app's analytics events. No analytics service can be had here, so events go to the
 * log.
 */
class AnalyticsTracker {

    companion object {
        private const val TAG = "Analytics"

        /**
         * One line holds the event name, the map's toString and the app's package name; a null
         * name prints as null.
         */
        fun logEvent(eventName: String?, data: HashMap<String, Any>, context: Context) {
            Log.i(TAG, "$eventName $data (${context.packageName})")
        }

        /**
         * A null context drops the event without any log line.
         */
        fun trackEvent(eventName: String?, data: HashMap<String, Any>, context: Context?) {
            context?.let { logEvent(eventName, data, it) }
        }
            // Home cards: a click on a card of a section. The three forms take the same values under
        // the names their callers use; trackEvent and logCardClick are other names of it.
        fun trackCardClick(context: Context, index: Int, sourceSection: Int, cardSection: String, cardPosition: Any?,
                           deeplink: DeeplinkModel?, typeId: String?, title: String?, sourceScreen: String?,
                           customData: HashMap<String, Any>) {
            // The copy keeps the caller's map unchanged; the fixed keys below overwrite any
            // customData entry of the same name.
            val data = HashMap<String, Any>(customData)
            data["position"] = index
            data["section"] = sourceSection
            // Each optional field is left out when null. For example, index 2, section 1 and only
            // a title of Demo log position, section and title beside the custom values.
            deeplink?.screen?.let { data["screen"] = it }
            typeId?.let { data["source"] = it }
            title?.let { data["title"] = it }
            sourceScreen?.let { data["source_screen"] = it }
            logEvent(cardSection, data, context)
        }

        fun trackCardClick(context: Context, position: Int, sourceIndex: Int, name: String, trackingSource: Any?,
                           deeplink: DeeplinkModel?, sourceName: String?, cardTitle: String?, cacheKey: String?,
                           eventValues: Map<String, Any>) =
            trackCardClick(context, position, sourceIndex, name, trackingSource, deeplink, sourceName, cardTitle, cacheKey, HashMap(eventValues))

        /**
         * This form takes the two numbers the other way round: moduleType becomes the section and
         * itemPosition the position.
         */
        fun trackCardClick(context: Context, moduleType: Int, itemPosition: Int, itemName: String, cta: Any?,
                           deeplinkUrl: DeeplinkModel?, subTitle: String?, title: String?, cardSrc: String?,
                           extraDataMap: java.util.AbstractMap<String, Any>) =
            trackCardClick(context, itemPosition, moduleType, itemName, cta, deeplinkUrl, subTitle, title, cardSrc, HashMap(extraDataMap))

        fun logCardClick(context: Context, index: Int, sourceSection: Int, cardSection: String, cta: Any?, deeplink: DeeplinkModel?,
                         typeId: String?, title: String?, sourceScreen: String?, customData: HashMap<String, Any>) =
            trackCardClick(context, index, sourceSection, cardSection, cta, deeplink, typeId, title, sourceScreen, customData)

        fun trackEvent(context: Context, index: Int, sourceSection: Int, eventName: String, cta: Any?, deeplink: DeeplinkModel?,
                       typeId: String?, title: String?, sourceScreen: String?, data: HashMap<String, out Any?>) {
            val values = HashMap<String, Any>()
            // Null values are dropped, since the card map cannot hold them.
            data.forEach { (key, value) -> if (value != null) values[key] = value }
            trackCardClick(context, index, sourceSection, eventName, cta, deeplink, typeId, title, sourceScreen, values)
        }

        // Live classes
        @JvmStatic
        fun track(eventName: String, data: HashMap<String, Any?>, context: Context) {
            // Unlike logEvent, this line has no package name, and null values stay in the map.
            Log.i(TAG, "$eventName $data")
        }

    }
}
