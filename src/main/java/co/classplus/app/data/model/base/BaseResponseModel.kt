/*
 * Parses the reply to a write; message is null when absent.
 */
package co.classplus.app.data.model.base

/** The server's plain answer to a write: {"message": …}. */
open class BaseResponseModel {
    var message: String? = null
}
