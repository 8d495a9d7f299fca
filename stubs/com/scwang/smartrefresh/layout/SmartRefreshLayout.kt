// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout): hands pull-to-refresh on to the support SwipeRefreshLayout.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.util.AttributeSet

class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SwipeRefreshLayout(context, attrs) {

    /** The swipe layout's spinner, the one child it holds when built. */
    private val spinner = getChildAt(0)

    /** The swipe layout sizes only its first content child; later ones (an empty view beside a list) get the same room. */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.makeMeasureSpec(measuredWidth - paddingLeft - paddingRight, MeasureSpec.EXACTLY)
        val height = MeasureSpec.makeMeasureSpec(measuredHeight - paddingTop - paddingBottom, MeasureSpec.EXACTLY)
        extraChildren().forEach { it.measure(width, height) }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        extraChildren().forEach { it.layout(paddingLeft, paddingTop, paddingLeft + it.measuredWidth, paddingTop + it.measuredHeight) }
    }

    private fun extraChildren() = (0 until childCount).map { getChildAt(it) }.filter { it !== spinner }.drop(1)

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
