/*
 * Process-wide holders for the loaded JSON documents. A StateFlow hands new collectors the latest
 * value at once, and setting an equal value emits nothing.
 */
package app.store

import com.google.gson.JsonObject
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Data shared by every screen of the process: the app config, the user's settings, the
 * organisation's features and notifications; null until loaded.
 */
object SharedDataStore {
    val configFlow = MutableStateFlow<JsonObject?>(null)
    val settingsFlow = MutableStateFlow<JsonObject?>(null)
    val featuresFlow = MutableStateFlow<JsonObject?>(null)
    val notificationsFlow = MutableStateFlow<JsonObject?>(null)
}
