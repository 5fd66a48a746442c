// Stand-in for the 100ms SDK's error (see live/hms/video/sdk/HMSSDK.kt).
package live.hms.video.error

/**
 * Only a message here, while the SDK's error also carries a code and a description.
 */
class HMSException(override val message: String) : Exception(message)
