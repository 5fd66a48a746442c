// Stand-in for the 100ms SDK's peer (see live/hms/video/sdk/HMSSDK.kt).
package live.hms.video.sdk.models

import live.hms.video.sdk.models.role.HMSRole

class HMSPeer(val name: String, var hmsRole: HMSRole, val customerUserID: String?, var metadata: String? = null)
