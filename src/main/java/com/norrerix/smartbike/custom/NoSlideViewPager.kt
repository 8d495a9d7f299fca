package com.norrerix.smartbike.custom

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * A ViewPager the user cannot swipe; pages change only through currentItem/setCurrentItem. Whether
 * setCurrentItem(item) scrolls smoothly is set by defaultSmoothScroll (smooth until then).
 */
class NoSlideViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    private var smoothScroll = true

    fun defaultSmoothScroll(smoothScroll: Boolean) {
        this.smoothScroll = smoothScroll
    }

    override fun setCurrentItem(item: Int) = setCurrentItem(item, smoothScroll)

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean = false
}
