/*
 * A process-wide chat on/off flag, changed only through setChatEnabled.
 */
package chat

/** Whether the live room's chat is on, as the host last set it. */
object ChatSettings {
    @JvmStatic
    var chatEnabled = true
        private set

    @JvmStatic
    fun setChatEnabled(enabled: Boolean) {
        chatEnabled = enabled
    }
}
