package com.norrerix.gps_kotlin.map

import com.baidu.mapapi.map.BitmapDescriptor
import com.norrerix.smartbike.map.base.IBitmapDescriptor

class BBitmapDescriptor(private val descriptor: BitmapDescriptor) : IBitmapDescriptor {
    override fun provide(): Any = descriptor
}
