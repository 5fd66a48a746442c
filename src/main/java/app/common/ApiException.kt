package app.common

import co.classplus.app.data.network.retrofit.RetrofitException

/**
 * A failed load as a screen's resource carries it.
 */
class ApiException(private val retrofitException: RetrofitException?) : Exception(retrofitException) {

    fun getRetroFitError(): RetrofitException? = retrofitException
}
