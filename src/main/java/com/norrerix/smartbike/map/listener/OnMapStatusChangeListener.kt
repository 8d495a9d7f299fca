/*
 * Map status callbacks that use the app's own MapStatus type; of the three, only the start
 * callback gets a reason code.
 */
package com.norrerix.smartbike.map.listener

import com.norrerix.smartbike.map.bean.MapStatus

interface OnMapStatusChangeListener {
    fun onMapStatusChangeStart(status: MapStatus, reason: Int)
    fun onMapStatusChange(status: MapStatus)
    fun onMapStatusChangeFinish(status: MapStatus)
}
