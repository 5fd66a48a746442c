package mvp

import co.classplus.app.ui.base.MvpView

/** A screen that shows a failed call with a Retry. */
interface ErrorHandlingView : MvpView
