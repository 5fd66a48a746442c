/*
 * Keeps a copy of ChatSettings.chatEnabled, read at construction and again on every refresh()
 * call.
 */
package app.liveroom

import chat.ChatSettings

/** The chat state the settings panel shows, read from [ChatSettings] while the panel is on screen. */
class ChatStateHolder(val fragment: SettingsFragment) {
    var isChatEnabled = ChatSettings.chatEnabled
        private set

    fun refresh() {
        isChatEnabled = ChatSettings.chatEnabled
    }
}
