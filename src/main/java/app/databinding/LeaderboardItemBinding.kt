/*
 * Binds one leaderboard row: the rank as text and as a badge, the name, and the counts of right
 * and wrong answers. The view types are written fully qualified instead of imported, and each
 * lookup runs once in the constructor.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.rios.vmkev.R

/** Hand-written binding of layout leaderboard_item: one field per view the code reads. */
class LeaderboardItemBinding private constructor(val root: View) {
    val clLeaderboardItem: android.widget.LinearLayout = root.findViewById(R.id.cl_leaderboard_item)
    val tvRank: android.widget.TextView = root.findViewById(R.id.tv_rank)
    val ivRankBadge: android.widget.ImageView = root.findViewById(R.id.iv_rank_badge)
    val tvName: android.widget.TextView = root.findViewById(R.id.tv_name)
    val tvCorrectAnswers: android.widget.TextView = root.findViewById(R.id.tv_correct_answers)
    val tvWrongAnswers: android.widget.TextView = root.findViewById(R.id.tv_wrong_answers)

    companion object {
        @JvmStatic
        fun bind(view: View) = LeaderboardItemBinding(view)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LeaderboardItemBinding {
            // The row is inflated without attaching, so bind always gets the row and never the
            // parent. Adding it to the parent happens only on request.
            val view = inflater.inflate(R.layout.leaderboard_item, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }
    }
}
