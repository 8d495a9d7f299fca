package com.norrerix.tbituser.adapter.wrapper

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

/**
 * Wraps an adapter and adds the load-more view as a footer after its items. Binding the footer
 * (the list is scrolled to its end) calls the load-more listener. With no load-more view there is
 * no footer, and nothing more is loaded. Changes notified on the inner adapter are passed on.
 */
class LoadMoreWrapper<VH : RecyclerView.ViewHolder>(inner: RecyclerView.Adapter<out VH>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        private const val TYPE_LOAD_MORE = Int.MAX_VALUE - 1
    }

    @Suppress("UNCHECKED_CAST")
    private val inner = inner as RecyclerView.Adapter<RecyclerView.ViewHolder>
    private var footer: View? = null
    private var onLoadMoreListener: () -> Unit = {}

    init {
        this.inner.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = notifyItemRangeChanged(positionStart, itemCount)
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) = notifyItemRangeChanged(positionStart, itemCount, payload)
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = notifyItemRangeInserted(positionStart, itemCount)
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = notifyItemRangeRemoved(positionStart, itemCount)
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = notifyItemMoved(fromPosition, toPosition)
        })
    }

    fun setOnLoadMoreListener(listener: () -> Unit) {
        onLoadMoreListener = listener
    }

    fun setLoadMoreView(view: View?) {
        if (footer === view) return
        footer = view
        notifyDataSetChanged()
    }

    private fun isFooter(position: Int) = footer != null && position == inner.itemCount

    override fun getItemCount(): Int = inner.itemCount + if (footer != null) 1 else 0

    override fun getItemViewType(position: Int): Int =
            if (isFooter(position)) TYPE_LOAD_MORE else inner.getItemViewType(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            if (viewType == TYPE_LOAD_MORE) object : RecyclerView.ViewHolder(footer!!) {}
            else inner.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (isFooter(position)) onLoadMoreListener() else inner.onBindViewHolder(holder, position)
    }
}
