/*
 * Keeps the games carousel's text and Play button in step with the game on screen. Both callbacks
 * run showCurrentGame, which finds the current game by the adapter's real position and rewrites
 * the views and the Play click each time.
 */
package app.wellenia.holders

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.constants.DeeplinkHandler
import co.classplus.app.data.model.wellenia.gamesListing.GamesModel
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter

/**
 * Shows the current game of the games carousel after each scroll: its title, description and the
 * Play button, which opens that game.
 */
class GamesScrollListener(
    private val model: GamesModel?,
    private val adapter: InfiniteScrollAdapter<*>,
    private val gamesHeading: TextView,
    private val gamesSubHeading: TextView,
    private val play: TextView,
    private val playLayout: FrameLayout,
    private val holder: GamesCarouselViewHolder
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = showCurrentGame()

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) showCurrentGame()
    }

    private fun showCurrentGame() {
        // No model, or a position outside contents, leaves the views as they were.
        val game = model?.contents?.getOrNull(adapter.realCurrentPosition) ?: return
        val hasTitle = !TextUtils.isEmpty(game.title)
        gamesHeading.text = game.title
        gamesHeading.visibility = if (hasTitle) View.VISIBLE else View.GONE
        gamesSubHeading.text = game.description
        // The description follows the title's visibility, not its own text.
        gamesSubHeading.visibility = if (hasTitle) View.VISIBLE else View.GONE
        val playText = game.cta?.text
        play.text = playText
        // The Play area is hidden when the CTA has no text, even if it has a deeplink.
        playLayout.visibility = if (TextUtils.isEmpty(playText)) View.GONE else View.VISIBLE
        // Replaced on every call, so a tap opens the game shown now; a CTA without a deeplink does
        // nothing.
        playLayout.setOnClickListener {
            game.cta?.deeplink?.let { DeeplinkHandler.openDeeplink(holder.holderContext(), it, null) }
        }
    }
}
