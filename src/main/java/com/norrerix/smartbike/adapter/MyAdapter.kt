/*
 * Serves a fixed list of fragments to a ViewPager, one page per element in list order.
 */
package com.norrerix.smartbike.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class MyAdapter(val fm: FragmentManager?, val source: List<Fragment>) : FragmentPagerAdapter(fm) {
    /**
     * position must lie within source, or get throws.
     */
    override fun getItem(position: Int): Fragment {
        return source.get(position)
    }

    override fun getCount(): Int {
        // The page count follows the list size.
        return source.size
    }

}
