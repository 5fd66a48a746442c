package co.classplus.app.data.model.base

/** A server answer whose only content is its message. */
open class BaseResponseModel {
    var message: String? = null
}
