/*
 * Runs as a foreground service that keeps one BleContext and one auto-lock advertiser tied to the
 * machine number in Glob.curMachineNo. Each start command compares that number with the current
 * context's machineNO. On a change it tears down the old context, builds a new one, and starts or
 * stops advertising. If no context exists afterwards the service stops itself, and onDestroy
 * releases both the context and the advertiser.
 */
package com.norrerix.smartbike.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.ble.BleContext
import com.norrerix.smartbike.ble.advertise.AutoLockAdvertiseClient
import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.utils.NotificationUtil

class AutoLockService : Service() {
    private val advertiseClient: AutoLockAdvertiseClient by lazy { AutoLockAdvertiseClient(this) }

    private var bleContext: BleContext? = null

    override fun onBind(intent: Intent?): IBinder {
        throw UnsupportedOperationException("Not yet implemented")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Runs on every start command, including ones where the machine number has not changed.
        startForeground()
        val machineNo = Glob.curMachineNo
        // A null stored number against a null context compares equal, so nothing is rebuilt and
        // the null check below stops the service.
        if (bleContext?.machineNO != machineNo) {
            destroyBleContext()
            createBleContext(machineNo)
            if (machineNo == null) {
                stopAdvertise()
            } else {
                startAdvertise(machineNo)
            }
        }

        if (bleContext == null) {
            stopSelf()
        }
        return super.onStartCommand(intent, flags, startId)
    }

    private fun startForeground() {
        NotificationUtil.startForeground(this, Constant.NotificationConfig.AutoLock.NOTIFICATION_ID,
                Constant.NotificationConfig.AutoLock.CHANNEL_ID, Constant.NotificationConfig.AutoLock.CHANNEL_NAME)
    }

    private fun createBleContext(machineNo: String?) {
        // Leaving bleContext null here is what makes onStartCommand stop the service.
        if (machineNo==null) return

        this.bleContext = BleContext(machineNo)
    }

    override fun onDestroy() {
        destroyBleContext()
        destroyAdvertise()
        super.onDestroy()
    }

    private fun destroyBleContext() {
        bleContext?.destroy()
        bleContext = null
    }

    private fun startAdvertise(machineNo: String) {
        advertiseClient.startAdvertiser(machineNo)
    }

    private fun stopAdvertise() {
        advertiseClient.stopAdvertise()
    }

    private fun destroyAdvertise() {
        advertiseClient.destroy()
    }
}
