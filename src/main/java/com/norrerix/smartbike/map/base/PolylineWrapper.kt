/*
 * Handle to a created polyline, with readable and writable styling, attached extra data, and
 * removal.
 */
package com.norrerix.smartbike.map.base

import com.norrerix.smartbike.map.bean.LatLng

interface PolylineWrapper : IProvider {

    var width: Int
    var zIndex: Int
    var isVisible: Boolean
    var color: Int
    var points: List<LatLng>

    fun setExtraInfo(info: Any)
    fun getExtraInfo(): Any?
    fun remove()
}
