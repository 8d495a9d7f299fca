/*
 * Builds a map view as an IBaseMap inside the given container. It first inflates the map layout
 * into the parent, then takes a fragment manager from the parent's context and hands it, with the
 * layout's map id, to GMap.
 */
package com.norrerix.maintenance.factory.init

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.ViewGroup
import com.norrerix.smartbike.R
import com.norrerix.smartbike.map.base.IBaseMap
import com.norrerix.tbituser.map.google.GMap

object GMapInit {
    fun createMap(parent : ViewGroup, savedInstanceState: Bundle?) : IBaseMap {
        val context = parent.context
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.layout_gmap, parent, true)

        // A FragmentActivity context supplies its support fragment manager. Any other context
        // throws, and the layout stays inflated in parent.
        val supportFragmentManager : FragmentManager = when(context) {
            is FragmentActivity -> {
                context.supportFragmentManager
            }

            is Fragment -> {
                context.childFragmentManager
            }

            else -> throw IllegalArgumentException("can not get support fragment manager by parent")
        }

        return GMap(supportFragmentManager,R.id.map)
    }
}
