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
}
