package mvp

/** A presenter as the fee adapters are handed it. */
interface MvpPresenter<V>
