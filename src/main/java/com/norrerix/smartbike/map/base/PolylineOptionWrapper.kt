/*
 * Chainable polyline options builder with Java-style getters, passed to IBaseMap.createPolyline,
 * with points given as the provider-neutral LatLng.
 */
package com.norrerix.smartbike.map.base

import com.norrerix.smartbike.map.bean.LatLng

interface PolylineOptionWrapper : IProvider {
    fun width(w: Int): PolylineOptionWrapper
    fun getWidth() :Int
    fun zIndex(index: Int): PolylineOptionWrapper
    fun getZIndex(): Int
    fun visible(visible: Boolean): PolylineOptionWrapper
    fun isVisible(): Boolean
    fun color(color: Int): PolylineOptionWrapper
    fun getColor(): Int
    fun points(list: List<LatLng>): PolylineOptionWrapper
    fun getPoints() :List<LatLng>
}
