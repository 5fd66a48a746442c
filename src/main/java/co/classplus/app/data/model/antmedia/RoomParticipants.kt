/*
 * Describes one live-room participant as parsed from the server, with the hand-raise data
 * exchanged about them.
 */
package co.classplus.app.data.model.antmedia

import live.hms.video.sdk.models.HMSPeer

/** A person in a live room, as the server lists them; [hmsPeer] is the SDK's peer for 100ms rooms. */
class RoomParticipants(
    val name: String? = null,
    val participantImage: String? = null,
    val peerImageUrl: String? = null,
    /** 0 for the class's admin (tutor). */
    val userType: Int = 1,
    val userId: Int = 0,
    val connectionID: String? = null,
    var role: String? = null,
    val studentMetaData: StudentMetaData? = null,
    var isHandRaiseStatusAccepted: Boolean? = null,
    val isHandRaiseRequested: Boolean = false,
    var requestStatus: Int = -1,
    var isMuted: Boolean = true,
) {
    /**
     * Gson skips transient fields, so hmsPeer is never read from JSON and stays null until code
     * sets it.
     */
    @Transient
    var hmsPeer: HMSPeer? = null
}

/** The hand-raise state of a student: HR_REQ, HR_ACC, HANDRAISE_DISABLED, HR_REQ_ACC_WITHDRAW. */
class StudentMetaData(var handraiseStatus: String? = null)

/** A peer-to-peer hand-raise message (e.g. "HR_REQ_REJ") to the student with this user id. */
class HandRaiseMessage(val status: String, val customerUserId: String?)
