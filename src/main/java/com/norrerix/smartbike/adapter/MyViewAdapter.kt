/*
 * Pages prebuilt views, with optional titles, in a ViewPager. Each view is its own page key: it is
 * added on instantiate, removed on destroy and matched by equality.
 */
package com.norrerix.smartbike.adapter

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

class MyViewAdapter(private val sources: List<ViewInfo>) : PagerAdapter() {

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = sources[position].view
        container.addView(view)
        // Returning the view itself lets destroyItem cast the key straight back to a View.
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, tag: Any) {
        container.removeView(tag as View)
    }

    override fun isViewFromObject(view: View, tag: Any): Boolean {
        return view == tag
    }

    override fun getCount(): Int {
        return sources.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return sources[position].title
    }

    /**
     * The title defaults to null, and getPageTitle then returns no title.
     */
    data class ViewInfo(val view: View, val title: String? = null)

}
