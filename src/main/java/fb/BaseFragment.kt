/*
 * Adapts the app's base fragment for the profile's performance tab. The base class's setUp is
 * forwarded to the overridable setupView, and the sub-tab list is read back from the fragment
 * arguments.
 */
package fb

import android.view.View
import co.classplus.app.data.model.studentprofile.SubTabs
import co.classplus.app.di.ActivityComponent

/**
 * The base of the performance tab: [base.BaseFragment] with the sub-tab argument, the argument keys as
 * properties and a [setupView] hook run once the view exists.
 */
abstract class BaseFragment : base.BaseFragment() {

    override fun setUp(view: View) = setupView(view)

    open fun setupView(view: View) = Unit

    fun getInjector(): ActivityComponent = activityComponent

    /** The list of the profile tab this fragment shows. */
    val subTabs: SubTabs? get() = arguments?.getParcelable(subTabKey)

    companion object {
        val metaDataKey: String get() = metaDataKey()

        val tabKey: String get() = tabKey()

        // The caller must put a parcelable SubTabs under this key, or subTabs is null.
        const val subTabKey = "param_sub_tab"
    }
}
