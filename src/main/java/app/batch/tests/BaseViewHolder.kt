/*
 * Gives heading and test holders one bind call, so the tests adapter can bind any row without
 * knowing its kind.
 */
package app.batch.tests

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row of the test list, bound to its model and the screen that hears its taps. */
abstract class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(uiModel: ListItemUiModel, interactionListener: TestInteractionListener)
}
