package events

/** Posted on the call's event bus when the host turns the room's chat on. */
class ChatEnabledEvent

/** Posted on the call's event bus when the host turns the room's chat off. */
class ChatDisabledEvent
