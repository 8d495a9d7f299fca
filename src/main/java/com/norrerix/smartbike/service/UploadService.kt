/*
 * Uploads locally stored records one at a time while running as a foreground service. onCreate
 * picks the first record and starts the loop. Each result leads back to upload(): onSuccess
 * deletes the record and advances, and onFailed retries, advancing after three failures. The
 * current record and its retry counter are the state shared across the loop. The loop ends, and
 * the service stops, once no record is left or the network is down.
 */
package com.norrerix.smartbike.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log

import com.google.gson.reflect.TypeToken
import com.norrerix.smartbike.bean.DeviceUploadData
import com.norrerix.smartbike.bean.UploadData
import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.mvp.model.DataUploadModel
import com.norrerix.smartbike.mvp.model.DeviceUploadModel
import com.norrerix.smartbike.utils.NetworkUtils
import com.norrerix.smartbike.utils.NotificationUtil
import com.norrerix.smartbike.utils.gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class UploadService : Service() {
    companion object {
        private val TAG = "UploadService"
    }

    private var uploadData: UploadData? = null

    /**
     * Counts failed attempts for the current record and is reset by nextRecord.
     */
    private var retry: Int = 0

    override fun onBind(intent: Intent): IBinder? {
        // TODO: Return the communication channel to the service.
        throw UnsupportedOperationException("Not yet implemented")
    }

    override fun onCreate() {
        super.onCreate()
        startForeground()
        nextRecord()
        upload()
    }

    private fun startForeground() {
        NotificationUtil.startForeground(this, Constant.NotificationConfig.Upload.NOTIFICATION_ID,
                Constant.NotificationConfig.Upload.CHANNEL_ID, Constant.NotificationConfig.Upload.CHANNEL_NAME)
    }

    private fun upload() {
        var data = uploadData

        // With no network the loop ends at once and the remaining records stay stored for a later
        // run.
        if (!NetworkUtils.isNetworkConnected(this)) {
            data = null
        }

        if (data == null) {
            stopSelf()
            return
        }

        val value = data.value
        var deviceUpload: DeviceUploadData? = if (value != null) {
            gson.fromJson<DeviceUploadData>(value, object : TypeToken<DeviceUploadData>() {
            }.type)
        } else {
            null
        }

        // A record with no value, or whose value parses to null, is treated as uploaded, so it is
        // deleted and the loop moves on.
        if (deviceUpload == null) {
            onSuccess()
            return
        }

        DataUploadModel.dataUpload(deviceUpload)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            onFailed()
                        },
                        onComplete = {
                            onSuccess()
                        }
                )
    }

    private fun onSuccess() {
        val data = uploadData ?: return
        Log.d(TAG, "onSuccess")
        DeviceUploadModel.deleteUploadData(data.id)
        nextRecord()
        upload()
    }

    private fun onFailed() {
        Log.d(TAG, "retry: $retry")
        retry++
        if (retry >= 3) {
            // The third failure, with retry going 1, 2, 3, moves to the next record without
            // deleting this one.
            nextRecord()
        }
        upload()
    }

    private fun nextRecord() {
        retry = 0
        // The lookup starts one above the current id, or from 0 when there is none, so a skipped
        // record is not tried again in this run.
        uploadData = DeviceUploadModel.ceilingUploadData(uploadData?.id?.inc() ?: 0)
    }
}
