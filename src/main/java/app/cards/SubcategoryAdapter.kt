/*
 * Shows a row of subcategory chips, plus a view-all card for any entry that carries a viewAll
 * object. Each item's layout is chosen by whether viewAll is null. Each holder reads its model
 * from the shared subcategories list by adapter position, both when binding and when clicked. A
 * click first copies deeplink parameters and a label into the caller-supplied analyticsParams map
 * and sends a card-click event. It then passes the relevant deeplink to the CardActionCallback.
 * Analytics exceptions are caught and logged, so the callback still runs.
 */
package app.cards

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.callbacks.CardActionCallback
import app.constants.ErrorLogger
import app.constants.ImageLoader
import app.databinding.ItemCategoryCardBinding
import app.databinding.ItemCategoryChipBinding
import app.extensions.isYes
import co.classplus.app.data.model.wellenia.CardResponseModel
import co.rios.vmkev.R

/**
 * Both click handlers change analyticsParams in place. An entry written on one click stays in the
 * map and is only replaced when a later model supplies the same key. When the map is null, no
 * event is sent, but the callbacks still fire.
 */
class SubcategoryAdapter(
    val context: Context,
    val subcategories: ArrayList<CardResponseModel>,
    private val callback: CardActionCallback,
    private val screenName: String?,
    private val analyticsParams: HashMap<String, Any>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val COLUMN_COUNT = 8
    }

    /**
     * The click listener is set once in init and looks up the model at click time through
     * absoluteAdapterPosition. So it follows whatever item the holder is currently bound to.
     */
    inner class CardViewHolder(val binding: ItemCategoryChipBinding) : RecyclerView.ViewHolder(binding.root) {

        init {
            itemView.setOnClickListener {
                onCardClick(it)
            }
        }

        private fun onCardClick(view: View?) {
            subcategories[absoluteAdapterPosition].let { model: CardResponseModel ->
                analyticsParams?.let {
                    try {
                        model.deeplink?.let {
                            it.paramOne?.let {
                                analyticsParams["subcategory_deeplink_param_one"] = it
                            }
                            it.paramTwo?.let {
                                analyticsParams["subcategory_deeplink_param_two"] = it
                            }
                            it.screen?.let {
                                analyticsParams["subcategory_deeplink_screen"] = it
                            }
                            it.paramThree?.let {
                                analyticsParams["subcategory_deeplink_param_three"] = it
                            }
                        }
                        model.text?.let {
                            analyticsParams["subcategory_text"] = it
                        }
                        // The row index is the adapter position, the section index is fixed at -1
                        // and the page is home. model.title is passed separately, while the chip
                        // text goes into the map as subcategory_text.
                        AnalyticsTracker.trackCardClick(
                            context,
                            absoluteAdapterPosition,
                            -1,
                            "carousel_categories_card",
                            null,
                            null,
                            "home",
                            model.title,
                            screenName,
                            analyticsParams
                        )
                    } catch (e: Exception) {
                        ErrorLogger.logException(e)
                    }
                }
                // Reached whether or not analyticsParams is null. It passes the item deeplink and
                // the current selected flag as a Boolean; nothing here changes isSelected.
                callback.onSubcategorySelected(model.deeplink, model.isSelected.isYes())
            }
        }

        /**
         * All three styles switch on the same isSelected.isYes() check. A selected chip gets
         * colorPrimary text, the outlined background and a check icon at the start; an unselected
         * chip gets color_3C4852 text on the white filled shape.
         */
        fun bind(subcategory: CardResponseModel) {
            binding.run {
                tvName.text = subcategory.text
                tvName.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        if (subcategory.isSelected.isYes())
                            R.color.colorPrimary else R.color.color_3C4852
                    )
                )
                tvName.background = ContextCompat.getDrawable(
                    itemView.context,
                    if (subcategory.isSelected.isYes())
                        R.drawable.shape_rectangle_blue_outline_alpha_primary_filled_r8 else R.drawable.shape_rectangle_filled_white_r7
                )
                // A 0 means no drawable on that side, so an unselected chip clears a check icon
                // left from an earlier selected binding of a recycled holder.
                tvName.setCompoundDrawablesWithIntrinsicBounds(
                    if (subcategory.isSelected.isYes()) R.drawable.check else 0, 0, 0, 0
                )
            }
        }
    }

    /**
     * The padding does not depend on the item, so it is set on tvViewAll once per holder: 12sdp at
     * the top and bottom and 8sdp at the sides.
     */
    inner class ViewAllViewHolder(val binding: ItemCategoryCardBinding) : RecyclerView.ViewHolder(binding.root) {

        init {
            itemView.apply {
                val topPadding = context.resources.getDimensionPixelSize(R.dimen._12sdp)
                val horizontalPadding = context.resources.getDimensionPixelSize(R.dimen._8sdp)
                binding.tvViewAll.setPadding(
                    horizontalPadding, topPadding, horizontalPadding, topPadding
                )
                setOnClickListener {
                    onViewAllClick(it)
                }
            }
        }

        /**
         * Unlike the chip click, subcategory_text comes from viewAll.text and navigation goes to
         * viewAll.deeplink. The item's own deeplink is still recorded in the
         * subcategory_deeplink_* entries.
         */
        private fun onViewAllClick(view: View?){
            analyticsParams?.let {
                try {
                    subcategories[absoluteAdapterPosition].let { model ->
                        model.deeplink?.let {
                            it.paramOne?.let {
                                analyticsParams["subcategory_deeplink_param_one"] = it
                            }
                            it.paramTwo?.let {
                                analyticsParams["subcategory_deeplink_param_two"] = it
                            }
                            it.screen?.let {
                                analyticsParams["subcategory_deeplink_screen"] = it
                            }
                            it.paramThree?.let {
                                analyticsParams["subcategory_deeplink_param_three"] = it
                            }
                        }
                        model.viewAll?.let {
                            it.text?.let {
                                analyticsParams["subcategory_text"] = it
                            }
                        }
                        AnalyticsTracker.trackCardClick(
                            context,
                            absoluteAdapterPosition,
                            -1,
                            "carousel_categories_card",
                            null,
                            null,
                            "home",
                            model.title,
                            screenName,
                            analyticsParams
                        )
                    }
                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                }

            }
            // This call sits outside both the try and the analyticsParams check, so navigation
            // happens even when analytics is skipped or fails.
            callback.onViewAllSelected(subcategories[absoluteAdapterPosition].viewAll?.deeplink)
        }

        fun bind(subcategory: CardResponseModel) {
            binding.run {
                tvViewAll.text = subcategory.viewAll?.text
                ImageLoader.setTextColorOrDefault(
                    tvViewAll, subcategory.viewAll?.color,
                    ImageLoader.getColorFromRes(context, R.color.colorPrimary)
                )
            }
        }
    }

    override fun getItemCount() = subcategories.size

    // 102: view-all card, 101: subcategory chip
    override fun getItemViewType(position: Int) =
        if (subcategories[position].viewAll != null) 102 else 101

    /**
     * Dispatch is by the holder's view type. The safe casts leave a holder of an unexpected class
     * unbound instead of throwing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = subcategories[position]
        when {
            holder.itemViewType == 102 -> (holder as? ViewAllViewHolder)?.run {
                bind(model)
            }
            else -> (holder as? CardViewHolder)?.run {
                bind(model)
            }
        }
    }

    /**
     * Only 101 inflates the chip layout; every other type, including 102, gets the view-all card.
     * This matches the two values getItemViewType returns.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            101 -> {
                CardViewHolder(
                    ItemCategoryChipBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent, false
                    )
                )
            }
            else -> {
                ViewAllViewHolder(
                    ItemCategoryCardBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent, false
                    )
                )
            }
        }
    }
}
