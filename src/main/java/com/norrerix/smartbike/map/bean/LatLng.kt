/*
 * Immutable latitude and longitude pair, compared by value as a data class.
 */
package com.norrerix.smartbike.map.bean

data class LatLng(val lat: Double, val lng: Double)
