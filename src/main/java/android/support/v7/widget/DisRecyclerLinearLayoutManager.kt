package android.support.v7.widget

import android.content.Context

/**
 * A vertical LinearLayoutManager whose item views are kept (cached by position) instead of being
 * recycled for other items: each monitor card holds a fragment, and a card inflated a second time
 * would add its fragment again.
 */
class DisRecyclerLinearLayoutManager(context: Context) : LinearLayoutManager(context) {

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        // Half of Int.MAX_VALUE: the recycler adds its prefetch count to this.
        view.setItemViewCacheSize(Int.MAX_VALUE / 2)
    }
}
