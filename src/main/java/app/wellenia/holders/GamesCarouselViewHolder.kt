/*
 * Shows a games carousel section with a header, a view-all button, and a centred, scaling picker
 * that loops through game items. Below the picker sit a title, a description and a play button for
 * the current game. bind builds a fresh GamesAdapter, wraps it in an InfiniteScrollAdapter,
 * attaches it to the picker, and fills the detail texts from the game at the wrapper's real
 * position. A GamesScrollListener is given the model, the wrapper and the detail views. The
 * view-all listener is set once in init and reads the section from the shared sections list at
 * click time.
 */
package app.wellenia.holders

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.cards.GamesAdapter
import app.constants.DeeplinkHandler
import app.wellenia.base.BaseDynamicCardViewHolder
import co.classplus.app.data.model.wellenia.cards.WelleNiaModel
import co.classplus.app.data.model.wellenia.gamesListing.GamesModel
import co.rios.vmkev.R
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter
import com.yarolegovich.discretescrollview.transform.Pivot
import com.yarolegovich.discretescrollview.transform.ScaleTransformer

/**
 * sections must be the same list the adapter binds from, because clicks index it by
 * absoluteAdapterPosition.
 */
class GamesCarouselViewHolder(
    itemView: View,
    viewType: Int,
    mContext: Context,
    sections: ArrayList<WelleNiaModel>
) : BaseDynamicCardViewHolder(itemView, viewType, mContext) {
    init {
        viewAllButton()?.setOnClickListener { onGamesCardClick(sections, this@GamesCarouselViewHolder, mContext, it) }
    }

    private fun onGamesCardClick(
        sections: ArrayList<WelleNiaModel>,
        holder: GamesCarouselViewHolder,
        mContext: Context,
        view: View?
    ) {
        // The cast is not checked against other types. Null data gives null, so no deeplink opens,
        // while a value that is not a GamesModel throws ClassCastException.
        val model = (sections[holder.absoluteAdapterPosition].data?.data) as GamesModel?
        model?.viewAll?.deeplink?.let { DeeplinkHandler.openDeeplink(mContext, it) }
    }

    private fun onGameItemClick(data: GamesModel.GamesData?, holder: GamesCarouselViewHolder, view: View) {
        // A null game, CTA or deeplink makes the click do nothing.
        data?.cta?.deeplink?.let { DeeplinkHandler.openDeeplink(holder.holderContext(), it, null) }
    }

    override fun bind(option: WelleNiaModel) {
        val model = (option.data?.data) as GamesModel?

        setHeaderTitle(model?.title)
        setViewAll(model?.viewAll)

        val context = holderContext()
        val gamesAdapter = GamesAdapter(context, model?.contents?: arrayListOf())
        // realCurrentPosition maps the wrapper's looping position back to an index into contents.
        val adapter = InfiniteScrollAdapter.wrap(gamesAdapter)
        val itemPicker: DiscreteScrollView = itemView.findViewById(R.id.picker)
        val heading: TextView = itemView.findViewById(R.id.tv_heading)
        val subHeading: TextView = itemView.findViewById(R.id.sub_heading)
        val gamesHeading: TextView = itemView.findViewById(R.id.games_heading)
        val gamesSubHeading: TextView = itemView.findViewById(R.id.games_sub_heading)
        val playLayout: FrameLayout = itemView.findViewById(R.id.ll_play)
        val play: TextView = itemView.findViewById(R.id.tv_play)

        // The centred item keeps full size, and items shrink toward 75% as they move away from the
        // centre, scaling about their own centres.
        val transformer = ScaleTransformer.Builder()
            .setMaxScale(1f)
            .setMinScale(0.75f)
            .setPivotX(Pivot.X.CENTER)
            .setPivotY(Pivot.Y.CENTER)
            .build()
        itemPicker.setItemTransformer(transformer)

        itemPicker.addOnScrollListener(
            GamesScrollListener(
                model,
                adapter,
                gamesHeading,
                gamesSubHeading,
                play,
                playLayout,
                this@GamesCarouselViewHolder
            )
        )
        rv()?.adapter = adapter
        itemPicker.adapter = adapter
        gamesAdapter.setFilterText(model?.title)
        heading.text = model?.heading
        subHeading.text = model?.subHeading
        // getOrNull returns null when contents is empty or missing, and that null hides the game
        // title, description and play button below.
        val currentGame = model?.contents?.getOrNull(adapter.realCurrentPosition)
        if (!TextUtils.isEmpty(currentGame?.title)) {
            gamesHeading.text = currentGame?.title
            gamesHeading.visibility = View.VISIBLE
        } else gamesHeading.visibility = View.GONE
        if (!TextUtils.isEmpty(currentGame?.title)) {
            gamesSubHeading.text = currentGame?.description
            gamesSubHeading.visibility = View.VISIBLE
        } else gamesSubHeading.visibility = View.GONE
        val playText = currentGame?.cta?.text
        if (!TextUtils.isEmpty(playText)) {
            play.text = playText
            playLayout.visibility = View.VISIBLE
        } else playLayout.visibility = View.GONE
        // The listener holds the game picked at bind time.
        playLayout.setOnClickListener { onGameItemClick(currentGame, this@GamesCarouselViewHolder, it) }
    }
}
