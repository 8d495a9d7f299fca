/*
 * Marker tap callback that receives the tapped marker as the app's MarkerWrapper and returns a
 * Boolean.
 */
package com.norrerix.smartbike.map.listener

import com.norrerix.smartbike.map.base.MarkerWrapper

interface OnMarkerClickListener {
    fun onMarkerClick(marker: MarkerWrapper): Boolean
}
