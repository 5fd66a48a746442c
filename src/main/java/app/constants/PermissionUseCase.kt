/*
 * Keeps one mutable granted flag shared by every request kind, and lets callers read the request
 * code and permission array through codeAndPermissions without knowing the subclass. The storage,
 * camera and microphone requests return their own pair, while the base class and the plain Request
 * return null.
 */
package app.constants

/**
 * A runtime permission a screen asks for, and whether it was granted.
 */
open class PermissionUseCase {

    private var granted = false

    fun isGranted(): Boolean = granted

    fun setGranted(granted: Boolean) {
        this.granted = granted
    }

    class Request(val requestCode: Int, val permissions: Array<String>) : PermissionUseCase()

    /** The request code and the permissions asked for, of the requests that carry them. */
    open fun codeAndPermissions(): Pair<Int, Array<String>>? = null

    class StorageRequest(val requestCode: Int, val permissions: Array<String>) : PermissionUseCase() {
        override fun codeAndPermissions() = requestCode to permissions
    }

    class CameraRequest(val requestCode: Int, val permissions: Array<String>) : PermissionUseCase() {
        override fun codeAndPermissions() = requestCode to permissions
    }

    class MicrophoneRequest(val requestCode: Int, val permissions: Array<String>) : PermissionUseCase() {
        override fun codeAndPermissions() = requestCode to permissions
    }
}

