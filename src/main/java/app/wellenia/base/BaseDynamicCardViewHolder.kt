/*
 * Gives every home section holder its header handling and shared view lookups. Views are looked up
 * once, when the holder is built. The header setters write through to those views, so assigning
 * title or viewAll, directly or through the helper methods, updates the screen at once.
 */
package app.wellenia.base

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.wellenia.ViewAllModel
import co.classplus.app.data.model.wellenia.cards.WelleNiaModel
import co.rios.vmkev.R

/**
 * A section of the home screen: its header (title and view-all) and the views the sections share,
 * found by id in the section's layout (absent views are null). The title and view-all can be set
 * as properties or with setHeaderTitle/setViewAll.
 */
abstract class BaseDynamicCardViewHolder(itemView: View, val viewType: Int, val context: Context) :
    RecyclerView.ViewHolder(itemView) {

    /**
     * Lookups return null when the section's layout lacks the id, and every use of these views
     * skips them in that case.
     */
    private val titleView: TextView? = itemView.findViewById(R.id.tv_section_title)
    private val viewAllView: TextView? = itemView.findViewById(R.id.tv_view_all)
    val headingView: TextView? = itemView.findViewById(R.id.tv_heading)
    val subHeadingView: TextView? = itemView.findViewById(R.id.tv_sub_heading)
    val heading1View: TextView? = itemView.findViewById(R.id.tv_heading1)
    val ctaTextView: TextView? = itemView.findViewById(R.id.tv_cta)
    val imageView: ImageView? = itemView.findViewById(R.id.iv_image)
    val ctaIconView: AppCompatImageView? = itemView.findViewById(R.id.iv_cta_icon)
    val ctaLayout: View? = itemView.findViewById(R.id.ll_cta)

    /** The section's title; hidden when empty. */
    var title: String? = null
        set(value) {
            field = value
            titleView?.text = value
            // Null and "" both hide the title.
            titleView?.visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

    /** The section's view-all link; hidden when there is none. */
    var viewAll: ViewAllModel? = null
        set(value) {
            field = value
            // A view-all without its own text shows the view_all string.
            viewAllView?.text = value?.text ?: context.getString(R.string.view_all)
            // Shown only when there is a deeplink to open; text alone isn't enough.
            viewAllView?.visibility = if (value?.deeplink == null) View.GONE else View.VISIBLE
        }

    /**
     * Called by HomeCardsAdapter.onBindViewHolder with the section at the holder's position,
     * possibly on a recycled holder.
     */
    abstract fun bind(option: WelleNiaModel)

    fun setHeaderTitle(title: String?) {
        this.title = title
    }

    /**
     * The viewAll property already has a JVM setter named setViewAll with this signature, so this
     * function takes another JVM name to avoid the clash.
     */
    @JvmName("applyViewAll")
    fun setViewAll(viewAll: ViewAllModel?) {
        this.viewAll = viewAll
    }

    fun viewAllButton(): View? = viewAllView

    fun ctaView(): TextView? = ctaTextView

    /**
     * Looked up on each call, unlike the views above.
     */
    fun rv(): RecyclerView? = itemView.findViewById(R.id.rv_cards)

    fun createLayoutManager(context: Context): RecyclerView.LayoutManager =
        LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

    fun holderContext(): Context = context
}
