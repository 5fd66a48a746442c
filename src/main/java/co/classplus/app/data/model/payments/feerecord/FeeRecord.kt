/*
 * Serializable so it can be put in a Bundle; it carries only the record id.
 */
package co.classplus.app.data.model.payments.feerecord

import java.io.Serializable

/** A student's fee record, whose instalments the fee screens list. */
class FeeRecord : Serializable {
    var id: Int = 0
}
