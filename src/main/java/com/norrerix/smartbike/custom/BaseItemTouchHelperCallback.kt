package com.norrerix.smartbike.custom

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper

/**
 * Swipe-only callback: an item can be swiped left or right when swipeEnabled is set and the
 * matching check allows it for that holder. Dragging is off.
 */
class BaseItemTouchHelperCallback : ItemTouchHelper.Callback() {
    companion object {
        const val ENABLE = true
    }

    var swipeEnabled = false
    var leftMoveEnabled: (RecyclerView, RecyclerView.ViewHolder) -> Boolean = { _, _ -> true }
    var rightMoveEnabled: (RecyclerView, RecyclerView.ViewHolder) -> Boolean = { _, _ -> true }
    var onSwipedListener: (RecyclerView.ViewHolder, Int) -> Unit = { _, _ -> }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        if (!swipeEnabled) return makeMovementFlags(0, 0)
        val left = if (leftMoveEnabled(recyclerView, viewHolder)) ItemTouchHelper.LEFT else 0
        val right = if (rightMoveEnabled(recyclerView, viewHolder)) ItemTouchHelper.RIGHT else 0
        return makeMovementFlags(0, left or right)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        onSwipedListener(viewHolder, direction)
    }
}
