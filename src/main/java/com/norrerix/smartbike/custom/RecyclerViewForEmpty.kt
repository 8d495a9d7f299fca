package com.norrerix.smartbike.custom

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * A RecyclerView that shows its empty view instead of itself while the adapter has no items.
 * An empty view with no parent is placed next to this view in the same parent, with the same
 * layout params.
 */
class RecyclerViewForEmpty @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : RecyclerView(context, attrs, defStyle) {

    private var emptyView: View? = null

    private val emptyObserver = object : AdapterDataObserver() {
        override fun onChanged() = checkIfEmpty()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = checkIfEmpty()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = checkIfEmpty()
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        this.adapter?.unregisterAdapterDataObserver(emptyObserver)
        super.setAdapter(adapter)
        adapter?.registerAdapterDataObserver(emptyObserver)
        checkIfEmpty()
    }

    fun setEmptyView(view: View) {
        emptyView = view
        val parent = parent as? ViewGroup
        if (view.parent == null && parent != null) {
            parent.addView(view, parent.indexOfChild(this) + 1, layoutParams)
        }
        checkIfEmpty()
    }

    private fun checkIfEmpty() {
        val view = emptyView ?: return
        val empty = (adapter?.itemCount ?: 0) == 0
        view.visibility = if (empty) View.VISIBLE else View.GONE
        visibility = if (empty) View.GONE else View.VISIBLE
    }
}
