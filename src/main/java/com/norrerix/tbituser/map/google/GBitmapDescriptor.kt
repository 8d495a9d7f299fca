/*
 * Wraps a Google Maps BitmapDescriptor; provide() hands it back for GMarkerWrapper.setIcon to
 * cast.
 */
package com.norrerix.tbituser.map.google

import com.google.android.gms.maps.model.BitmapDescriptor
import com.norrerix.smartbike.map.base.IBitmapDescriptor

class GBitmapDescriptor(private val descriptor: BitmapDescriptor) : IBitmapDescriptor {
    override fun provide(): Any = descriptor
}
