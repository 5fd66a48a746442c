package co.classplus.app.data.model.antmedia

/** A chat message or a participant event (joined, left, request 93, permission 98) of a live room. */
class Messages(
    val name: String = "",
    val message: String? = null,
    val time: String? = null,
    val isSenderATutor: Boolean = false,
    val imageUrl: String? = null,
    val connectionID: String = "",
    val isAllowed: Boolean = false,
    val messageType: Int = 0,
)
