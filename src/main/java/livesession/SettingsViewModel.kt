/*
 * Kept in a ViewModel so the section's open state outlives configuration changes. It starts open.
 */
package livesession

import androidx.lifecycle.ViewModel

/** The settings panel's own state: whether its audio/video section is open. */
class SettingsViewModel : ViewModel() {
    var isAudioVideoExpanded = true
}
