/*
 * Map fragment that ignores map clicks, with everything else inherited.
 */
package com.norrerix.smartbike.fragment

import com.norrerix.smartbike.map.bean.LatLng

class ServiceOutletMapFragment : AbsServiceOutletMapFragment() {
    override fun onMapClick(latLng: LatLng) {

    }
}
