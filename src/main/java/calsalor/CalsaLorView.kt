/*
 * The calls through which the dashboard presenter shows the loaded dashboard and checks the view's
 * refresh state.
 */
package calsalor

import android.view.View
import co.classplus.app.data.model.calsalor.CalsaLorModel
import co.classplus.app.ui.base.MvpView

/**
 * The tutor's dashboard as its presenter sees it.
 */
interface CalsaLorView : MvpView {

    fun loadDashboard()

    fun showDashboard(dashboardModel: CalsaLorModel)

    /** Sets up the views once they are inflated and the presenter is attached. */
    fun setupView(view: View)

    /** True while no refresh is in progress. */
    fun isRefreshIdle(): Boolean
}
