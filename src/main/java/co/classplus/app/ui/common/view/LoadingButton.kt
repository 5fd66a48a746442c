/*
 * Only its enabled state changes: showProgress(true) disables it and showProgress(false) enables
 * it again.
 */
package co.classplus.app.ui.common.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * A button that is disabled while its action is in progress.
 */
class LoadingButton(context: Context, attrs: AttributeSet? = null) : AppCompatButton(context, attrs) {

    fun showProgress(show: Boolean) {
        isEnabled = !show
    }
}
