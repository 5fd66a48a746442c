/*
 * Wraps the reminder count, which stays 0 when the answer lacks it.
 */
package co.classplus.app.data.model.payments

/** The server's answer to a fee reminder: {"data": {"reminderCount"}}. */
class SendReminderModel {
    var data: Data? = null

    class Data {
        var reminderCount: Int = 0
    }
}
