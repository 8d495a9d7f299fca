/*
 * Returns a caller-set View as the info window for every marker. When view is null, both methods
 * return null, and Google Maps falls back to its default info window.
 */
package com.norrerix.smartbike.map.google

import android.view.View
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

class ViewInfoWindowAdapter : GoogleMap.InfoWindowAdapter {
    var view: View?=null
    override fun getInfoContents(marker: Marker?): View?  = null
    override fun getInfoWindow(marker: Marker?) = view

}
