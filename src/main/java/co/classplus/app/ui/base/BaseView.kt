/*
 * Extends the listener's callbacks with the organisation id, a setter for the listener, and two
 * ways to report: a plain error message or an Event.
 */
package co.classplus.app.ui.base

/**
 * A screen as its logic sees it: the listener's callbacks plus messages and the organisation.
 */
interface BaseView : BaseViewListener {

    val orgId: Int

    fun setListener(listener: BaseViewListener)

    fun showErrorMessage(message: String)

    fun sendEvent(event: Event)

    sealed class Event {
        sealed class Message : Event() {
            class Text(val text: String) : Message()
        }
    }
}
