/*
 * Shows a list of categories where at most one is meant to be selected, and lets a tap move the
 * selection. A tap does not set the selected index directly. The click handler rewrites each
 * item's isSelected flag and refreshes every row, and binding then records the position of the
 * flagged row as selectedPosition. Callers read the choice through getSelectedCategory and replace
 * the data through updateCategories, which also clears the selection.
 */
package app.cards

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.compat.ContextCompatUtils
import app.constants.Constants
import app.constants.ImageLoader
import app.databinding.CategoryItemBinding
import app.extensions.isGreaterThan
import app.extensions.isNotInvalid
import app.extensions.isYes
import app.extensions.toVisibleOrInvisible
import co.classplus.app.data.model.wellenia.courseIn.CategoryItem
import co.rios.vmkev.R

class CategoryAdapter(categoryList: ArrayList<CategoryItem>,
                      private val analyticsParams: HashMap<String, Any?>?) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

    /**
     * Holds the constructor's list object itself, not a copy, so updateCategories also changes the
     * list the caller passed in.
     */
    private var categories: ArrayList<CategoryItem> = categoryList

    /**
     * Starts at the INVALID sentinel, and only bind sets a real index. It therefore stays invalid
     * until a row flagged as selected has been bound.
     */
    private var selectedPosition: Int = Constants.Answer.INVALID.value

    override fun getItemCount(): Int {
        return categories.size
    }

    fun updateCategories(categoryList: ArrayList<CategoryItem>) {
        // Copying first keeps the new items when the caller passes back the adapter's own list,
        // which clear() would otherwise empty before addAll.
        val fresh = ArrayList(categoryList)
        categories.clear()
        categories.addAll(fresh)
        selectedPosition = Constants.Answer.INVALID.value
        notifyDataSetChanged()
    }

    fun getSelectedCategory(): CategoryItem? {
        // Returns null for an empty list or with nothing selected.
        return if (isGreaterThan(categories.size, 0) && selectedPosition.isNotInvalid())
            categories[selectedPosition]
        else null
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.bind(categories[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val binding: CategoryItemBinding = CategoryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CategoryViewHolder(binding)
    }

    inner class CategoryViewHolder(private val binding: CategoryItemBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(categoryItem: CategoryItem) {

            binding.categoryName.text = categoryItem.name
            binding.selectedIndicator.visibility = categoryItem.isSelected.isYes().toVisibleOrInvisible()

            ImageLoader.loadImageWithFallback(
                binding.categoryIcon,
                categoryItem.iconUrl,
                ContextCompatUtils.getDrawable(itemView.context, R.drawable.shape_rectangle_gray_filled_r12)
            )

            if (categoryItem.isSelected.isYes())
                // The position of the holder being bound becomes the index that
                // getSelectedCategory and the click handler use.
                selectedPosition = absoluteAdapterPosition

            itemView.setOnClickListener { onCategoryClicked(this@CategoryAdapter, this, categoryItem, it) }
        }
    }

    companion object {

        private fun onCategoryClicked(adapter: CategoryAdapter, holder: CategoryViewHolder, categoryItem: CategoryItem, view: View) {

            // Tapping the row already recorded as selected does nothing: no event is sent and
            // nothing is refreshed.
            if (adapter.selectedPosition != holder.absoluteAdapterPosition) {

                // Runs only when analytics parameters were given. The tapped name is written into
                // that same shared map, so it stays there for later events.
                adapter.analyticsParams?.also { analyticsParams ->

                    categoryItem.name?.let { name -> analyticsParams["category_text"] = name }

                    AnalyticsTracker.trackEvent(
                        view.context,
                        -1, -1,
                        "carousel_categories_card", null, null, "home",
                        null, null, analyticsParams
                    )
                }

                categoryItem.isSelected = (if (categoryItem.isSelected.isYes()) Constants.Answer.NO else Constants.Answer.YES).value

                // Clear the previously selected category
                if (adapter.selectedPosition.isNotInvalid()) {
                    adapter.categories[adapter.selectedPosition].isSelected = Constants.Answer.NO.value
                }

                // Refreshes every row so bind runs again and takes the new selectedPosition from
                // the flags. For example, with row 2 selected, tapping row 0 sets row 0 to YES and
                // row 2 to NO, and rebinding row 0 makes selectedPosition 0.
                adapter.notifyItemRangeChanged(0, adapter.categories.size)
            }
        }
    }
}
