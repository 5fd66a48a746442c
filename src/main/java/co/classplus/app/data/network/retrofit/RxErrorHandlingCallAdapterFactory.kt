/*
 * Wraps Retrofit's stock RxJava 2 call adapter so that a Single, Observable or Completable
 * returned by an API method re-emits any error after passing it through
 * retrofitExceptionFromThrowable with this Retrofit instance. The response type and the call
 * itself are left to the wrapped adapter, and the error mapping is added on top of its result.
 */
package co.classplus.app.data.network.retrofit

import app.extensions.retrofitExceptionFromThrowable
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.lang.reflect.Type

/**
 * RxJava 2 calls whose errors all arrive as [RetrofitException], as the presenters expect.
 */
class RxErrorHandlingCallAdapterFactory : CallAdapter.Factory() {

    private val original = RxJava2CallAdapterFactory.create()

    /**
     * Returning null when the stock factory declines lets Retrofit try its next adapter factory.
     */
    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        @Suppress("UNCHECKED_CAST")
        val wrapped = original.get(returnType, annotations, retrofit) as CallAdapter<Any, Any>? ?: return null
        return object : CallAdapter<Any, Any> {
            override fun responseType(): Type = wrapped.responseType()

            override fun adapt(call: Call<Any>): Any {
                val convert = { e: Throwable -> e.retrofitExceptionFromThrowable(retrofit) }
                // A Flowable or Maybe falls through to else, so its errors reach subscribers
                // unconverted.
                return when (val result = wrapped.adapt(call)) {
                    is Single<*> -> result.onErrorResumeNext { e: Throwable -> Single.error(convert(e)) }
                    is Observable<*> -> result.onErrorResumeNext { e: Throwable -> Observable.error(convert(e)) }
                    is Completable -> result.onErrorResumeNext { e -> Completable.error(convert(e)) }
                    else -> result
                }
            }
        }
    }
}
