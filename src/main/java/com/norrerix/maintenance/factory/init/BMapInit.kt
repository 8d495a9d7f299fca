package com.norrerix.maintenance.factory.init

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.baidu.mapapi.SDKInitializer
import com.baidu.mapapi.map.MapView
import com.norrerix.smartbike.map.BMap
import com.norrerix.smartbike.map.base.IBaseMap
import com.norrerix.smartbike.utils.ContextUtil

/**
 * The first reference initialises the Baidu map SDK, which must happen on the main thread before
 * any MapView is made.
 */
object BMapInit {
    init {
        SDKInitializer.initialize(ContextUtil.getContext())
    }

    /**
     * Adds a MapView filling parent and wraps it; savedInstanceState is not used by this map.
     */
    fun createMap(parent: ViewGroup, savedInstanceState: Bundle?): IBaseMap {
        val mapView = MapView(parent.context)
        mapView.id = View.generateViewId()
        parent.addView(mapView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return BMap(parent, mapView.id)
    }
}
