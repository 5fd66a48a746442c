/*
 * Shows a list of game entries in a RecyclerView where each row displays only the entry's icon,
 * loaded from its icon URL. onCreateViewHolder inflates a GameItemBinding row with the inflater
 * made once in init, and onBindViewHolder reads the entry at that position from the list given to
 * the constructor. That list is held by reference, so changes the caller makes to it are read on
 * the next bind.
 */
package app.cards

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.wellenia.gamesListing.GamesModel
import co.rios.vmkev.R
import app.databinding.GameItemBinding
import app.constants.loadImageFromUrl
import java.util.ArrayList

class GamesAdapter(context: Context, list: ArrayList<GamesModel.GamesData>) : RecyclerView.Adapter<GamesAdapter.GameViewHolder>() {

    private val context: Context
    private val dataSet: ArrayList<GamesModel.GamesData>
    private val mInflater: LayoutInflater
    private var filterText: String? = null

    init {
        this.context = context
        dataSet = list
        // The inflater is built once from the constructor's context and reused for every row that
        // onCreateViewHolder creates.
        mInflater = LayoutInflater.from(context)
    }


    override fun getItemCount(): Int {
        return dataSet.size
    }

    override fun onBindViewHolder(holder: GameViewHolder, position: Int) {
        val game = dataSet.get(position)
        // Only the entry's icon URL is bound, and the ic_dummy_bkg drawable is passed along as the
        // second argument.
        holder.icon.loadImageFromUrl(game.icon, R.drawable.ic_dummy_bkg)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameViewHolder {
        // attachToRoot is false because RecyclerView adds the row view itself, while parent still
        // lets the root's layout params resolve.
        val binding = GameItemBinding.inflate(mInflater, parent, false)
        return GameViewHolder(binding)
    }

    class GameViewHolder(binding: GameItemBinding) : RecyclerView.ViewHolder(binding.root) {
        private val binding: GameItemBinding

        init {
            this.binding = binding
        }

        val icon: ImageView = binding.ivIcon
    }

    fun setFilterText(filterText: String?) {
        this.filterText = filterText
    }

}
