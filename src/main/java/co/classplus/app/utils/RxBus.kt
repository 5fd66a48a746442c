package co.classplus.app.utils

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The app's event bus: screens post events (a batch changed, …) and others subscribe to them.
 */
class RxBus {
    private val subject = PublishSubject.create<Any>().toSerialized()

    fun send(event: Any) = subject.onNext(event)

    fun toObservable(): Observable<Any> = subject
}
