/*
 * Chat row kinds, identified by their ordinal position.
 */
package app.messages

/**
 * The kinds of chat rows and participant events by ordinal. Raw codes 93 (connection request),
 * 96/97 (hand raise withdrawn/rejected) and 98 (permission) are sent as numbers, outside this range.
 */
enum class MessageType {
    /**
     * Reordering or inserting entries shifts every later ordinal and so changes the codes they
     * stand for.
     */
    INCOMING_MESSAGE,
    OUTGOING_MESSAGE,
    JOINED,
    LEFT,
    REQUESTED,
    ACCEPTED,
}
