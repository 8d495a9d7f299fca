// Stand-in for the Baidu Map SDK's coordinates (com.baidu.mapapi.model).
package com.baidu.mapapi.model

data class LatLng(val latitude: Double, val longitude: Double)
