/*
 * start sets isStarted and refreshes the chat state at once, while stop only clears the flag. Only
 * this class can change the flag.
 */
package permissions

import app.liveroom.ChatStateHolder

/** Keeps the chat state of the settings panel current while it is resumed. */
class Permission(private val chatStateHolder: ChatStateHolder) {
    var isStarted = false
        private set

    fun start() {
        isStarted = true
        chatStateHolder.refresh()
    }

    fun stop() {
        isStarted = false
    }
}
