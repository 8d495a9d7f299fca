/*
 * Mutable map camera state: rotation, target coordinate and zoom, compared by value.
 */
package com.norrerix.smartbike.map.bean

data class MapStatus(var rotate: Float, var target: LatLng, var zoom: Float)
