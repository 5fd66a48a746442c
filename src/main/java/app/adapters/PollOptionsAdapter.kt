/*
 * Shows poll options through a ListAdapter diffed by option index, with the poll's state kept in
 * mutable fields that bind reads each time. Before any option carries votes, a tap passes the
 * option to the click listener. Once votes arrive, rows stop answering taps and the option at the
 * correctAnswer position is coloured. setOptionsEnabled can lock the options at any stage.
 */
package app.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.antmedia.OptionData
import co.rios.vmkev.R

/**
 * The options of a live poll. While the poll is open the options are answered by a tap; once its
 * results may be shown, each option shows its votes and the correct one is marked.
 */
class PollOptionsAdapter(private val clickListener: ClickListener) :
    ListAdapter<OptionData, PollOptionsAdapter.OptionViewHolder>(DIFF) {

    interface ClickListener {
        fun onOptionClicked(item: OptionData)
    }

    var kind: String = ""
    /**
     * Compared with the row's adapter position, not with the option's index field.
     */
    var correctAnswer: Int? = null
    /** True for polls whose answers are only logged. */
    var type: Boolean = false
    var currentTimerString: Int? = null
    private var optionsEnabled = true

    /** Whether the options are still to be answered (no results yet). */
    val hasAnswers: Boolean
        get() = currentList.none { it.votes != null }

    fun isNotAnswered(): Boolean = currentList.none { it.isSelected == true }

    /**
     * Gives -1 when no option is selected.
     */
    fun getSelectedOptionIndex(): Int = currentList.indexOfFirst { it.isSelected == true }

    /**
     * Rebinds every row, because the enabled state is read only inside bind.
     */
    fun setOptionsEnabled(enabled: Boolean) {
        optionsEnabled = enabled
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        OptionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_poll_option, parent, false))

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) = holder.bind(getItem(position), position)

    inner class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val text: TextView = itemView.findViewById(R.id.tv_option_text)
        private val votes: TextView = itemView.findViewById(R.id.tv_option_votes)

        fun bind(option: OptionData, position: Int) {
            text.text = option.text
            votes.text = option.votes?.toString().orEmpty()
            itemView.isSelected = option.isSelected == true
            // The correct-answer colour wins over the selection colour, but only once the option
            // has votes. Before that, a selected option gets the second colour and the others
            // none.
            itemView.setBackgroundColor(when {
                option.votes != null && correctAnswer == position -> Color.parseColor("#DFF5DD")
                option.isSelected == true -> Color.parseColor("#DCE8FB")
                else -> Color.TRANSPARENT
            })
            itemView.isEnabled = optionsEnabled && hasAnswers
            // The condition is checked again at tap time, so a list that gains votes after binding
            // stops taking answers even before its rows are rebound.
            itemView.setOnClickListener { if (optionsEnabled && hasAnswers) clickListener.onOptionClicked(option) }
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<OptionData>() {
            // Rows are matched by index and redrawn when selection, votes or text change. A new
            // correctAnswer or a change of optionsEnabled reaches the rows only through a rebind.
            override fun areItemsTheSame(oldItem: OptionData, newItem: OptionData) = oldItem.index == newItem.index
            override fun areContentsTheSame(oldItem: OptionData, newItem: OptionData) =
                oldItem.isSelected == newItem.isSelected && oldItem.votes == newItem.votes && oldItem.text == newItem.text
        }
    }
}
