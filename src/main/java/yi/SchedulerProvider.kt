/*
 * Only io and ui need implementing; the other three default to them. AppSchedulerProvider maps
 * them to the RxJava io pool and the Android main thread.
 */
package yi

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Where server calls run (io) and where their results are delivered (ui).
 */
interface SchedulerProvider {
    fun io(): Scheduler
    fun ui(): Scheduler
    fun ioScheduler(): Scheduler = io()
    fun uiScheduler(): Scheduler = ui()
    fun mainScheduler(): Scheduler = ui()
}

class AppSchedulerProvider : SchedulerProvider {
    override fun io(): Scheduler = Schedulers.io()
    override fun ui(): Scheduler = AndroidSchedulers.mainThread()
}
