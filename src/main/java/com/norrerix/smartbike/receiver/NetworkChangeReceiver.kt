package com.norrerix.smartbike.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.norrerix.smartbike.mvp.model.DeviceUploadModel

/**
 * Restarts the upload of stored device records once the network is back.
 */
class NetworkChangeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // startUpload does nothing while offline.
        DeviceUploadModel.startUpload()
    }
}
