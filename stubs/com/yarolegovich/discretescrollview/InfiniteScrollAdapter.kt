// Stand-in for InfiniteScrollAdapter of the discrete-scrollview library (not served by Maven
// Central): shows the wrapped adapter's items (without looping) and tells which one is current.
package com.yarolegovich.discretescrollview

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class InfiniteScrollAdapter<T : RecyclerView.ViewHolder> private constructor(private val wrapped: RecyclerView.Adapter<T>) :
    RecyclerView.Adapter<T>() {

    private var recyclerView: RecyclerView? = null

    /** The wrapped adapter's position of the current item. */
    val realCurrentPosition: Int
        get() {
            val count = wrapped.itemCount
            val current = (recyclerView as? DiscreteScrollView)?.currentItem ?: 0
            return if (count == 0) 0 else current % count
        }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun getItemCount() = wrapped.itemCount
    /**
     * getItemViewType isn't forwarded, so viewType is always 0 here, unlike the library, which
     * passes on the wrapped adapter's types.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): T = wrapped.onCreateViewHolder(parent, viewType)
    override fun onBindViewHolder(holder: T, position: Int) = wrapped.onBindViewHolder(holder, position)

    companion object {
        @JvmStatic
        fun <T : RecyclerView.ViewHolder> wrap(adapter: RecyclerView.Adapter<T>) = InfiniteScrollAdapter(adapter)
    }
}
