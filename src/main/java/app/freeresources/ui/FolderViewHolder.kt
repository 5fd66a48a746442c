/*
 * Binds one folder row in a RecyclerView list: it fills in the tag count, the author line and the
 * title, bolding and colouring the first case-insensitive match of the search text in the title.
 * Taps on the row go to the listener's onFolderClick. The edit icon is shown only when
 * isMoreOption is true, and it opens a popup whose two entries call onEditFolder or
 * onDeleteFolder. Because the listener is nullable, each callback is skipped when no listener was
 * given.
 */
package app.freeresources.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.TextAppearanceSpan
import android.view.MenuInflater
import android.view.View
import android.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import app.constants.CountFormatter
import app.extensions.toVisibleOrGone
import co.classplus.app.data.model.freeresources.FolderModel
import co.rios.vmkev.R
import java.util.Locale
import app.compat.ContextCompatUtils
import s7.ItemFolderBinding

class FolderViewHolder(private val binding: ItemFolderBinding, private val listener: StudyMaterialAdapter.AdapterListener?) : RecyclerView.ViewHolder(binding.root) {
    fun bind(folderModel: FolderModel , searchString: String?, isMoreOption: Boolean) {
        binding.apply {
            // This visibility comes from the listener, separately from the isMoreOption argument
            // that controls ivEdit below.
            optionsView.visibility = (listener?.isMoreOptionVisible()).toVisibleOrGone()
            tvCount.text = CountFormatter.formatTags(folderModel.tags)
            tvAuthor.text = root.context.getString(R.string.by_person, folderModel.createdByName)
            if(searchString != null){
                // Lowercasing both strings with Locale.ROOT makes the match case-insensitive and
                // independent of the device language; e.g. name "Maths Notes" and search "notes"
                // give start 6 and end 11.
                val startIndexOfSearchText = folderModel.name.lowercase(Locale.ROOT).indexOf(searchString.lowercase(Locale.ROOT))
                val endIndexOfSearchText = startIndexOfSearchText + searchString.length
                // indexOf returns -1 when there is no match, and the title is then shown plain.
                if(startIndexOfSearchText != -1) {
                    val spannableName = SpannableString(folderModel.name)
                    // There is no font family, the style is bold, and size -1 keeps the view's
                    // text size. The single empty state set makes the primary colour apply in
                    // every view state.
                    val highlightSpan = TextAppearanceSpan(
                        null, Typeface.BOLD, -1, ColorStateList(
                            arrayOf(intArrayOf()),
                            intArrayOf(ContextCompatUtils.getColor(root.context, R.color.colorPrimary))
                        ), null
                    )

                    // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the match from
                    // taking the highlight.
                    spannableName.setSpan(
                        highlightSpan,
                        startIndexOfSearchText,
                        endIndexOfSearchText,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    binding.tvTitle.text = spannableName
                }else {
                    binding.tvTitle.text = folderModel.name
                }
            }else {
                binding.tvTitle.text = folderModel.name
            }
            ivEdit.visibility = isMoreOption.toVisibleOrGone()
            // The listener is set even when the icon is hidden, so the isMoreOption check inside
            // keeps the popup from opening.
            ivEdit.setOnClickListener {
                if (isMoreOption){
                    showPopupMenu(root.context, folderModel, ivEdit)
                }
            }
            // Setting this on every bind replaces the previous handler, so a recycled row reports
            // the folder it currently shows.
            root.setOnClickListener {
                listener?.onFolderClick(folderModel)
            }
        }
    }

    private fun showPopupMenu(context: Context, model: FolderModel, v: View) {
        val popup = PopupMenu(context, v)
        val inflater: MenuInflater = popup.menuInflater
        inflater.inflate(R.menu.menu_two_options, popup.menu)
        popup.menu.findItem(R.id.option_1).setTitle(R.string.edit)
        popup.menu.findItem(R.id.option_2).setTitle(R.string.delete)
        popup.setOnMenuItemClickListener {
            if (it.itemId == R.id.option_1) {
                listener?.onEditFolder(model)
            }
            else if (it.itemId == R.id.option_2){
                listener?.onDeleteFolder(model)
            }
            // Returning true marks the click as handled for any menu item.
            true
        }
        popup.show()
    }
}
