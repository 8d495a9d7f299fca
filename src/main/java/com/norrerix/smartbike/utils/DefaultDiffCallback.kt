/*
 * DiffUtil callback that uses equals for both identity and content checks. An item whose fields
 * change therefore compares unequal and is reported as a removal plus an insertion, not as a
 * change.
 */
package com.norrerix.smartbike.utils

import android.support.v7.util.DiffUtil

class DefaultDiffCallback<T>(private val current: List<T>, private val next: List<T>)
    : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return current.size
    }

    override fun getNewListSize(): Int {
        return next.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Both positions are assumed to lie within the sizes returned above.
        return current[oldItemPosition] == next[newItemPosition]
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return current[oldItemPosition] == next[newItemPosition]
    }
}
