/*
 * Reports whether the GPS location provider is switched on. A missing LocationManager counts as
 * off.
 */
package com.norrerix.smartbike.utils

import android.content.Context
import android.location.LocationManager

object LocationUtil {

    fun isGpsEnabled(): Boolean {
        val locationManager = ContextUtil.getContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        return locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) == true
    }
}
