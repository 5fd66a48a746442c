/*
 * Shows a course card's tags as text chips, one per tag, and no chips when the tag list is null.
 */
package app.cards

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.constants.ImageLoader
import co.classplus.app.data.model.wellenia.TagModel
import co.rios.vmkev.R

/** The tag chips of a course card ([cardType] is the card's type value). */
class CardTagsAdapter(private val tags: ArrayList<TagModel>?, private val cardType: Int) :
    RecyclerView.Adapter<CardTagsAdapter.TagViewHolder>() {

    class TagViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun getItemCount(): Int = tags?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TagViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_card_tag, parent, false).findViewById(R.id.tv_tag)
    )

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        val tag = tags?.get(position) ?: return
        // The heading is shown when the tag has no text.
        holder.textView.text = tag.text ?: tag.heading
        ImageLoader.setTextColor(holder.textView, tag.color, "#3C4852")
        ImageLoader.setBackgroundColor(holder.textView, tag.bgColor, "#F2F2F2")
    }
}
