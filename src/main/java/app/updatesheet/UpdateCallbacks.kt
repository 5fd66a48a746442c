/*
 * Lets an update sheet's host react to its two buttons.
 */
package app.updatesheet

/** The taps of an update sheet. */
interface UpdateCallbacks {
    fun onNotNowClick()
    fun onUpdateClick()
}
