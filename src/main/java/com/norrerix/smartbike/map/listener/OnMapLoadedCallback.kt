package com.norrerix.smartbike.map.listener

/**
 * Called once the map has loaded; drawing on it should wait for this.
 */
interface OnMapLoadedCallback {
    fun onMapLoaded()
}
