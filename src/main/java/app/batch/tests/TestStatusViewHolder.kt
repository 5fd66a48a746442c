/*
 * Binds a status header row. It maps a TestStatusUiModel's dateTypeIndex to the completed,
 * upcoming or ongoing label and hides the row for any other model. Factory.create inflates the
 * header binding.
 */
package app.batch.tests

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.classplus.app.data.model.base.TestBaseModel
import co.rios.vmkev.R
import databinding.ItemTestStatusBinding

class TestStatusViewHolder(private val binding: ItemTestStatusBinding) : BaseViewHolder(binding.root) {

    override fun bind(uiModel: ListItemUiModel, interactionListener: TestInteractionListener) {
        if (uiModel is TestStatusUiModel) {
            val context = itemView.context
            // dateTypeIndex is used as an ordinal into TestDateType.values(), so an index outside
            // the enum's range throws. The when must cover every entry to compile.
            binding.statusText.text = when(TestBaseModel.TestDateType.values()[uiModel.dateTypeIndex]){
                TestBaseModel.TestDateType.Completed -> context.getString(R.string.event_completed)
                TestBaseModel.TestDateType.UpComing -> context.getString(R.string.upcoming)
                TestBaseModel.TestDateType.OnGoing -> context.getString(R.string.event_ongoing)
            }
        } else {
            // Any other model type hides the row.
            itemView.visibility = View.GONE
        }
    }

    companion object Factory {
        fun create(parent: ViewGroup): TestStatusViewHolder {
            return TestStatusViewHolder(ItemTestStatusBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }
    }

}
