/*
 * Feeds a fixed list of FragmentInfo entries to a fragment pager by position. Each time the pager
 * instantiates a page, that entry's setup callback runs.
 */
package com.norrerix.maintenance.viewpager

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.ViewGroup

class MyFragmentPagerAdapter(fragmentManager: FragmentManager, private val fragments: List<FragmentInfo>) : FragmentPagerAdapter(fragmentManager) {
    override fun getItem(position: Int): Fragment {
        return fragments[position].fragment
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // init receives the fragment the base class returned, which may be an instance the manager
        // already holds rather than the one from getItem.
        val item = super.instantiateItem(container, position)
        fragments[position].init?.invoke(item as Fragment)
        return item
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return fragments[position].title
    }
}
