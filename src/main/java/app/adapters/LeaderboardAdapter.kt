/*
 * Shows leaderboard rows, each with a name, correct and wrong answer counts and a rank, and
 * highlights the row whose userId matches the current user. updateLeaderboard copies the given
 * list into the adapter's own list and refreshes everything, so later additions or removals in the
 * caller's list are not shown until the next update. Ranks 1 to 3 are drawn as badge images; every
 * other rank is drawn as text from RankFormatter.
 */
package app.adapters

import app.utils.RankFormatter

import android.os.Build
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import co.classplus.app.data.model.antmedia.LeaderboardData
import co.rios.vmkev.R

import java.util.ArrayList

import app.constants.getDrawableForId

import app.databinding.LeaderboardItemBinding

/**
 * currentUserId is compared, ignoring case, against each row's userId.
 */
class LeaderboardAdapter(private val currentUserId: String) :
    RecyclerView.Adapter<LeaderboardAdapter.LeaderboardViewHolder>() {

    private val leaderboardItems = arrayListOf<LeaderboardData>()

    override fun getItemCount(): Int = leaderboardItems.size

    fun updateLeaderboard(leaderboardList: ArrayList<LeaderboardData>) {
        // Clearing first means an empty input list leaves the board empty.
        leaderboardItems.clear()
        leaderboardItems.addAll(leaderboardList)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: LeaderboardViewHolder, position: Int) {
        leaderboardItems[position]?.let { holder.bind(it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LeaderboardViewHolder {
        val binding =
            LeaderboardItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return LeaderboardViewHolder(binding)
    }

    /**
     * Declared inner so that bind can read the outer adapter's currentUserId.
     */
    inner class LeaderboardViewHolder(val binding: LeaderboardItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(leaderboardData: LeaderboardData) {
            with(binding) {
                tvName.apply {
                    text = leaderboardData.name
                    // Preset auto-sizing needs API 26 (O); older devices keep the layout's own
                    // text size.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        setAutoSizeTextTypeUniformWithPresetSizes(
                            intArrayOf(12, 14, 16, 18, 20, 22, 24),
                            TypedValue.COMPLEX_UNIT_SP
                        )
                    }
                }

                // Both branches set the background, because a reused holder may still carry the
                // highlight from another row. For example, "ABC" matches "abc".
                if (leaderboardData.userId.equals(currentUserId, true)) {
                    clLeaderboardItem.background = ContextCompat.getDrawable(
                        itemView.context,
                        R.drawable.rounded_corner_blue_alpha10_r8
                    )
                } else {
                    clLeaderboardItem.background = null
                }
                tvCorrectAnswers.text = leaderboardData.correctAnswers.toString()
                tvWrongAnswers.text = leaderboardData.wrongAnswers.toString()
                // Each branch sets the visibility of both tvRank and ivRankBadge, so a recycled
                // row never shows both. For example, rank 4 shows tvRank with RankFormatter's text
                // and hides the badge.
                when (leaderboardData.rank) {
                    1 -> {
                        tvRank.visibility = View.GONE
                        ivRankBadge.visibility = View.VISIBLE
                        ivRankBadge.setImageDrawable(
                            getDrawableForId(R.drawable.ic_leaderboard_first, itemView.context)
                        )
                    }

                    2 -> {
                        tvRank.visibility = View.GONE
                        ivRankBadge.visibility = View.VISIBLE
                        ivRankBadge.setImageDrawable(
                            getDrawableForId(R.drawable.ic_leaderboard_second, itemView.context)
                        )
                    }

                    3 -> {
                        tvRank.visibility = View.GONE
                        ivRankBadge.visibility = View.VISIBLE
                        ivRankBadge.setImageDrawable(
                            getDrawableForId(R.drawable.ic_leaderboard_third, itemView.context)
                        )
                    }

                    else -> {
                        tvRank.visibility = View.VISIBLE
                        ivRankBadge.visibility = View.GONE
                        tvRank.text = RankFormatter.formatRank(leaderboardData.rank)
                    }
                }
            }
        }
    }
}
