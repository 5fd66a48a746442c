/*
 * Carries an admin's chat action with the data it needs.
 */
package app.chat

/** What an admin chose for a chat message. */
sealed class ChatOption {
    class BlockUser(val connectionId: String) : ChatOption()
    class PinMessage(val message: String?) : ChatOption()
}
