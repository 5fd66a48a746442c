// Stand-in for the 100ms live-video SDK (live.hms.video.*), which no registry here serves: the room's
// peers and roles are handed in by the app (from the server stand-in); a role change is carried out by
// the handler the app sets (the real SDK asks its room server) and reported to the result listener.
package live.hms.video.sdk

import live.hms.video.error.HMSException
import live.hms.video.sdk.models.HMSPeer
import live.hms.video.sdk.models.role.HMSRole

class HMSSDK(val roles: List<HMSRole>) {

    /** Carries out a role change and answers the listener. */
    var roleChangeHandler: ((HMSPeer, HMSRole, HMSActionResultListener) -> Unit)? = null

    /**
     * force is ignored here, unlike the SDK, where a change without force first asks the peer to
     * accept it.
     */
    fun changeRoleOfPeer(forPeer: HMSPeer, toRole: HMSRole, force: Boolean, hmsActionResultListener: HMSActionResultListener) {
        val handler = roleChangeHandler
        if (handler == null) {
            forPeer.hmsRole = toRole
            hmsActionResultListener.onSuccess()
        } else {
            handler(forPeer, toRole, object : HMSActionResultListener {
                override fun onSuccess() {
                    forPeer.hmsRole = toRole
                    hmsActionResultListener.onSuccess()
                }

                override fun onError(error: HMSException) = hmsActionResultListener.onError(error)
            })
        }
    }
}

interface HMSActionResultListener {
    fun onSuccess()
    fun onError(error: HMSException)
}
