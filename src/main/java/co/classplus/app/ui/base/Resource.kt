/*
 * Carries one of three states with either the value or the failure. The constructor is private, so
 * the three factories are the only way to build one.
 */
package co.classplus.app.ui.base

import app.common.ResourceStatus

/**
 * A value on its way from the data layer to a screen: loading, loaded, or failed.
 */
class Resource<T> private constructor(val status: ResourceStatus, val data: T?, val error: Throwable?) {

    /**
     * Method-call forms of the three properties, for callers that use that syntax.
     */
    fun status() = status

    fun data() = data

    fun error() = error

    companion object {
        @JvmStatic
        fun <T> loadingState(): Resource<T> = Resource(ResourceStatus.LOADING, null, null)

        @JvmStatic
        fun <T> successState(data: T?): Resource<T> = Resource(ResourceStatus.SUCCESS, data, null)

        @JvmStatic
        fun <T> errorState(error: Throwable?): Resource<T> = Resource(ResourceStatus.ERROR, null, error)
    }
}
