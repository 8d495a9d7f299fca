/*
 * Queues a device packet for upload. The packet is turned into DeviceUploadData with the last
 * known location and the flavor's map type, then stored as JSON in the local database under type
 * 1. An upload service is started afterwards if the network is connected. The delete and ceiling
 * helpers pass ids straight to DbManager.
 */
package com.norrerix.smartbike.mvp.model

import android.content.Intent
import android.os.Build
import android.util.Log

import com.norrerix.smartbike.bean.DeviceUploadData
import com.norrerix.smartbike.config.FlavorConfig
import com.norrerix.smartbike.db.DbManager
import com.norrerix.smartbike.service.UploadService
import com.norrerix.smartbike.utils.ContextUtil
import com.norrerix.smartbike.utils.gson
import com.norrerix.smartbike.utils.NetworkUtils
import com.norrerix.tbitblesdk.protocol.Packet

object DeviceUploadModel {

    private const val TYPE_DEVICE_UPLOAD = 1

    fun saveDeviceUploadData(machineNO: String, packet: Packet) {
        Log.d("saveDeviceUploadData", packet.toString())
        DbManager.insertUploadData(TYPE_DEVICE_UPLOAD, machineNO, gson.toJson(createDeviceUploadData(machineNO, packet)))
        startUpload()
    }

    private fun createDeviceUploadData(machineNO: String, packet: Packet): DeviceUploadData {
        val mapType = FlavorConfig.mapFactory.type
        val lastLocation = LocationModel.lastLocation
        // With no known location, both lat and lng are null.
        val lat = lastLocation?.latitude
        val lng = lastLocation?.longitude
        return DeviceUploadData(machineNO, packet.toByteArray(), lat, lng, mapType)
    }

    fun deleteUploadData(id: Int) = DbManager.deleteUploadData(id)
    fun ceilingUploadData(id: Int) = DbManager.ceilingUploadData(id)

    /**
     * When offline nothing is started and the stored row just waits. From Android O on, the
     * service has to be started as a foreground service.
     */
    fun startUpload() {
        val context = ContextUtil.getContext()
        if (NetworkUtils.isNetworkConnected(context)) {
            val intent = Intent(context, UploadService::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }
    }

}
