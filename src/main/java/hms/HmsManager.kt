/*
 * Process-wide holder for the current 100ms SDK and a message-sending callback. attach sets both
 * together, and passing nulls clears them.
 */
package hms

import co.classplus.app.data.model.antmedia.HandRaiseMessage
import live.hms.video.sdk.HMSSDK
import live.hms.video.sdk.models.HMSPeer

/** The 100ms room of the live class being watched: its SDK and its peer-to-peer messages. */
object HmsManager {

    private var hmsSdk: HMSSDK? = null
    private var messageSender: ((HandRaiseMessage, HMSPeer) -> Unit)? = null

    /** Set when a 100ms class is joined; null when it is left. */
    @JvmStatic
    fun attach(sdk: HMSSDK?, sender: ((HandRaiseMessage, HMSPeer) -> Unit)?) {
        hmsSdk = sdk
        messageSender = sender
    }

    @JvmStatic
    fun getHmsSdk(): HMSSDK? = hmsSdk

    @JvmStatic
    fun sendHandRaiseMessage(message: HandRaiseMessage, peer: HMSPeer) {
        // Does nothing when no sender is attached, so messages sent after leaving are dropped
        // silently.
        messageSender?.invoke(message, peer)
    }
}
