/*
 * Immutable location fix: radius, direction, coordinates and an integer locType code.
 */
package com.norrerix.smartbike.map.bean

data class Location(val radius: Float, val direction: Float, val latitude: Double, val longitude: Double, val locType: Int)
