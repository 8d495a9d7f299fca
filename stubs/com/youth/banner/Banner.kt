// Stand-in for Banner 1.4 (com.youth.banner.Banner): a FrameLayout paging through its images with the given ImageLoader.
package com.youth.banner

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.youth.banner.loader.ImageLoader

class Banner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val pager = ViewPager(context)
    private var imageLoader: ImageLoader? = null
    private var images: List<*> = emptyList<Any>()
    private var autoPlay = true
    private var delayTime = 2000
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null

    /**
     * Unlike Banner, whose auto play pauses while the pager is touched, this timer keeps running
     * under a touch.
     */
    private val nextPage = object : Runnable {
        override fun run() {
            val count = pager.adapter?.count ?: 0
            if (count > 1) {
                // From the last page this jumps back to the first, while Banner itself loops on
                // smoothly through extra pages at both ends.
                pager.currentItem = (pager.currentItem + 1) % count
                postDelayed(this, delayTime.toLong())
            }
        }
    }

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Styles and indicator places choose how the page indicator looks; this stand-in draws none.
     */
    fun setBannerStyle(bannerStyle: Int) = this

    fun setIndicatorGravity(gravity: Int) = this

    fun setImageLoader(imageLoader: ImageLoader) = apply { this.imageLoader = imageLoader }

    fun setImages(imageUrls: List<*>) = apply { images = imageUrls.toList() }

    fun isAutoPlay(isAutoPlay: Boolean) = apply { autoPlay = isAutoPlay }

    fun setDelayTime(delayTime: Int) = apply { this.delayTime = delayTime }

    fun setOnPageChangeListener(listener: ViewPager.OnPageChangeListener?) {
        pageChangeListener?.let { pager.removeOnPageChangeListener(it) }
        pageChangeListener = listener
        listener?.let { pager.addOnPageChangeListener(it) }
    }

    /**
     * Shows the images from the first one; call after the setters.
     */
    fun start(): Banner {
        val shown = images
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = shown.size

            override fun isViewFromObject(view: View, item: Any) = view === item

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val imageView = ImageView(context)
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                imageLoader?.displayImage(context, shown[position], imageView)
                container.addView(imageView)
                return imageView
            }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                container.removeView(item as View)
            }
        }
        startAutoPlay()
        return this
    }

    fun update(imageUrls: List<*>) {
        setImages(imageUrls).start()
    }

    fun startAutoPlay() {
        removeCallbacks(nextPage)
        if (autoPlay && images.size > 1) postDelayed(nextPage, delayTime.toLong())
    }

    fun stopAutoPlay() {
        removeCallbacks(nextPage)
    }
}
