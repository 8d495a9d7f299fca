/*
 * Starts or stops AutoLockService whenever one of its inputs changes, and each input change
 * funnels into startOrStopAutoLock. The inputs are the persisted autoLock setting, funAutoLock
 * from bus events, a count of started lifecycle owners, GPS and Bluetooth state broadcasts, and
 * the current machine. init needs ContextUtil to be initialised first, because every service call
 * goes through getContext, which throws otherwise.
 */
package com.norrerix.smartbike.utils

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Build

import com.lsxiao.apollo.core.annotations.Receive
import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.mvp.model.FunSettingModel
import com.norrerix.smartbike.service.AutoLockService

import java.util.concurrent.atomic.AtomicInteger

import kotlin.properties.Delegates

object AutoLockHelper : BroadcastReceiver(), LifecycleObserver {

    /**
     * Lazy, so the context is fetched only on the first onStart. It is built with this receiver
     * and the location-provider and Bluetooth-state actions.
     */
    private val receiverLifecycleObserver by lazy {
        ReceiverLifecycleObserver(ContextUtil.getContext(), this,
                LOCATION_ACTION, BLUETOOTH_ACTION)
    }
    private val apolloLifecycleObserver = ApolloLifecycleObserver(this)
    /**
     * Counts ON_START events not yet matched by ON_STOP. A nonzero count makes the service
     * eligible even when auto lock is off.
     */
    private val startCount = AtomicInteger(0)
    /**
     * Persisted under the AUTO_LOCK key with a default of false, and assigning it re-evaluates the
     * service through the change callback.
     */
    var autoLock by DefaultLocalLoader(Constant.SpKey.AUTO_LOCK, false, Boolean::class.java) { _, _, _ ->
        startOrStopAutoLock()
    }
    /**
     * Held only in memory and starts false, so the setting alone cannot start the service until
     * updateAutoLock sets it true. Delegates.observable re-evaluates on every assignment, even
     * when the value is the same.
     */
    private var funAutoLock by Delegates.observable(false) { _, _, _ ->
        startOrStopAutoLock()
    }

    private const val LOCATION_ACTION = LocationManager.PROVIDERS_CHANGED_ACTION
    private const val BLUETOOTH_ACTION = BluetoothAdapter.ACTION_STATE_CHANGED

    fun init() {
        apolloLifecycleObserver.onCreate()
        if (autoLock && funAutoLock) {
            startOrStopAutoLock()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        // The increment comes before the evaluation, so the count is already nonzero when the
        // conditions are checked.
        startCount.incrementAndGet()
        startOrStopAutoLock()
        receiverLifecycleObserver.onCreate()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        // Only the stop that brings the count back to zero acts.
        if (startCount.decrementAndGet() == 0) {
            // The broadcast receivers stay registered while auto lock is active, so GPS and
            // Bluetooth changes keep re-evaluating the service.
            if (!autoLock || !funAutoLock) {
                receiverLifecycleObserver.onDestroy()
            }
            startOrStopAutoLock()
        }
    }

    /**
     * The intent is ignored, and any location-provider or Bluetooth-state broadcast triggers a
     * full re-check.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        startOrStopAutoLock()
    }

    @Receive("VEHICLE_STATE_UPDATE", "FUN_SETTING_UPDATE")
    fun updateAutoLock() {
        // True only when the feature is enabled in the settings and its code is also present in
        // Glob.funCodes.
        funAutoLock = FunSettingModel.isFunEnable(Constant.FunCode.AUTO_LOCK)
                && Glob.funCodes.contains(Constant.FunCode.AUTO_LOCK)
    }

    @Receive("LOGOUT")
    fun onLogout() {
        // Stops the service without changing any flag, so a later event can start it again.
        stopAutoLockService()
    }

    @Receive("CURRENT_MACHINE_NO_CHANGE")
    fun onMachineNoChange() {
        startOrStopAutoLock()
    }

    // The service runs while auto lock is enabled or the app is in the foreground,
    // and only when GPS, Bluetooth and a current vehicle are available.
    private fun startOrStopAutoLock() {
        // Because && binds tighter than ||, this reads as (autoLock && funAutoLock) || startCount
        // != 0. For example, with autoLock true, funAutoLock false and startCount 1, plus GPS on,
        // Bluetooth on and a machine set, the service starts.
        if ((autoLock && funAutoLock || startCount.get() != 0) && LocationUtil.isGpsEnabled()
                && isBleEnable() && Glob.curMachineNo != null) {
            startAutoLockService()
        } else {
            stopAutoLockService()
        }
    }

    private fun isBleEnable(): Boolean {
        val context = ContextUtil.getContext()
        // Bluetooth counts as enabled only when BLE is supported, an adapter exists and that
        // adapter is on.
        if (BleUtils.checkIfSupportBle(ContextUtil.getContext())
                && BleUtils.getAdapter(context) != null) {
            if (BleUtils.getAdapter(context).isEnabled) {
                return true
            }
        }
        return false
    }

    private fun startAutoLockService() {
        val intent = Intent(ContextUtil.getContext(), AutoLockService::class.java)
        // From Android O on, a background start needs startForegroundService, and the service must
        // then call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextUtil.getContext().startForegroundService(intent)
        } else {
            ContextUtil.getContext().startService(intent)
        }
    }

    private fun stopAutoLockService() {
        val intent = Intent(ContextUtil.getContext(), AutoLockService::class.java)
        ContextUtil.getContext().stopService(intent)
    }
}
