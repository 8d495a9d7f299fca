package com.norrerix.smartbike.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

/**
 * A HorizontalScrollView that reports each scroll change to its ScrollViewListener.
 */
class ObservableHorizontalScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                               defStyleAttr: Int = android.R.attr.horizontalScrollViewStyle)
    : HorizontalScrollView(context, attrs, defStyleAttr) {

    private var scrollViewListener: ScrollViewListener? = null

    fun setScrollViewListener(listener: ScrollViewListener) {
        scrollViewListener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        scrollViewListener?.onScrollChanged(this, l, t, oldl, oldt)
    }

    interface ScrollViewListener {
        fun onScrollChanged(scrollView: ObservableHorizontalScrollView?, x: Int, y: Int, oldX: Int, oldY: Int)
    }
}
