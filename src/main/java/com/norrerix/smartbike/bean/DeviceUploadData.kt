/*
 * Bundles a device number, raw bytes, optional coordinates and a mapType.
 */
package com.norrerix.smartbike.bean

class DeviceUploadData(
    val machineNO: String?,
    val data : ByteArray?,
    val lat : Double?,  //wgs注意一下
    val lon: Double?,
    val mapType : Int?
)
