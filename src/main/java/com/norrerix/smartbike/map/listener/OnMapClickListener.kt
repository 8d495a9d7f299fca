/*
 * Callback for map taps that receives the tapped point as the app's own LatLng type.
 */
package com.norrerix.smartbike.map.listener

import com.norrerix.smartbike.map.bean.LatLng

interface OnMapClickListener {
    fun onMapClick(latLng: LatLng)
}
