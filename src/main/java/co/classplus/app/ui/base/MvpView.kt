/*
 * The calls a presenter makes on its screen; BaseActivity implements them all, so a screen
 * extending it needs no code of its own for them.
 */
package co.classplus.app.ui.base

/**
 * A screen as a presenter sees it: loading, messages and a failed call that can be retried.
 */
interface MvpView {

    fun showLoading()

    fun hideLoading()

    fun showToast(message: String?)

    fun showToastRes(message: Int)

    fun showError(message: String?)

    /** Shows a failed call's message with a Retry that runs [retry]. */
    fun showRetry(message: String?, retry: Runnable)
}
