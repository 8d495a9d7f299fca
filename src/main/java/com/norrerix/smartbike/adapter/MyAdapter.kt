package com.norrerix.smartbike.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class MyAdapter(val fm: FragmentManager?, val sorce: List<Fragment>) : FragmentPagerAdapter(fm) {
    /**
     * position must lie within sorce, or get throws.
     */
    override fun getItem(position: Int): Fragment {
        return sorce.get(position)
    }

    override fun getCount(): Int {
        return sorce.size
    }

}
