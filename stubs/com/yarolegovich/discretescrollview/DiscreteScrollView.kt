// Stand-in for DiscreteScrollView of the discrete-scrollview library (not served by Maven Central): a
// horizontal list whose current item is the one scrolled to, or the one nearest the middle after a
// scroll; the item transformer is kept but not applied.
package com.yarolegovich.discretescrollview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yarolegovich.discretescrollview.transform.ScaleTransformer

class DiscreteScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    var currentItem = 0
        private set
    private var transformer: ScaleTransformer? = null

    init {
        // A plain horizontal LinearLayoutManager, so scrolls don't snap, unlike the library, whose
        // own layout manager settles each scroll on one centred item.
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    fun setItemTransformer(transformer: ScaleTransformer) {
        this.transformer = transformer
    }

    override fun scrollToPosition(position: Int) {
        currentItem = position
        super.scrollToPosition(position)
    }

    override fun onScrollStateChanged(state: Int) {
        if (state == SCROLL_STATE_IDLE && childCount > 0) {
            val middle = width / 2
            val nearest = (0 until childCount).map { getChildAt(it) }
                .minByOrNull { Math.abs((it.left + it.right) / 2 - middle) }
            nearest?.let { currentItem = getChildAdapterPosition(it) }
        }
        super.onScrollStateChanged(state)
    }
}
