// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout): hands pull-to-refresh on to the support SwipeRefreshLayout.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.util.AttributeSet

class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SwipeRefreshLayout(context, attrs) {

    fun finishRefresh() {
        isRefreshing = false
    }

    /**
     * The swipe layout shows no failed state, so either outcome just ends the refresh.
     */
    fun finishRefresh(success: Boolean) {
        isRefreshing = false
    }
}
