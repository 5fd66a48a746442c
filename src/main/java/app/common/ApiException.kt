/*
 * Wraps a Retrofit failure as the cause of an exception that screens carry in their resources.
 */
package app.common

import co.classplus.app.data.network.retrofit.RetrofitException

/**
 * A failed load as a screen's resource carries it.
 */
class ApiException(private val retrofitException: RetrofitException?) : Exception(retrofitException) {

    /**
     * Null when no Retrofit failure was given.
     */
    fun getRetroFitError(): RetrofitException? = retrofitException

    /** The failure as the study-material screen reads it: error?.message is the server's own message. */
    val error: Throwable? get() = retrofitException?.let { Exception(it.getErrorMessage()) }
}
