package co.classplus.app.data.model.hms

/** The room's shared settings: chat, private chat (pc), hand raise (hr) and the blocked connection ids. */
class HMSMetaDataValues(
    val chat: Boolean = true,
    val pc: Boolean = false,
    val hr: Boolean = true,
    val blocked: List<String>? = null,
)
