/*
 * Polls the signal strength every 250 ms on the main thread while connected and, when auto-lock is
 * on, averages recent readings to decide whether to lock or start the bike. Two IntValueHandler
 * windows smooth the readings: the 2-sample one decides an unlock while the bike is not unlocked,
 * the 4-sample one decides a lock once it is. lockState blocks repeat commands while one is
 * pending or done. Success emits BIKE_STATE_CHANGE and vibrates, a failed command resets lockState
 * to unknown, and a lost connection or failed read moves BleContext to the disconnect state.
 */
package com.norrerix.smartbike.ble

import com.lsxiao.apollo.core.Apollo
import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.log.Logger
import com.norrerix.smartbike.mvp.model.BleModel
import com.norrerix.smartbike.mvp.model.ReadRssiModel
import com.norrerix.smartbike.utils.VibratorUtil
import com.norrerix.tbitblesdk.Bike.TbitBle
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit

class ConnectedState(private val bleContext: BleContext) : IBleState {

    companion object {
        /**
         * Delay in milliseconds added by repeatWhen after each single-item pass completes, so a
         * new tick starts only after the previous one ends.
         */
        private const val READ_RSSI_INTERVAL = 250L
        /**
         * Used both as the window size and as the minimum sample count before an average is given.
         */
        private const val UNLOCK_ANTI_SHAKE = 2
        private const val LOCK_ANTI_SHAKE = 4
        private const val LOCK_STATE_UNKNOWN = 0
        private const val LOCK_STATE_LOCK = 1
        private const val LOCK_STATE_LOCKING = 2
        private const val LOCK_STATE_UNLOCK = 3
        private const val LOCK_STATE_UNLOCKING = 4

        /**
         * Read from Glob on every access, so a changed distance level applies from the next
         * reading.
         */
        private val UNLOCK_LIMIT: Int
            get() = Glob.getAutoLockDistanceLevel().unlockLimit

        private val LOCK_LIMIT: Int
            get() = Glob.getAutoLockDistanceLevel().lockLimit
    }

    /**
     * LOCKING and UNLOCKING mark a command in flight; UNKNOWN lets either command be sent next.
     */
    private var lockState = LOCK_STATE_UNKNOWN
    private val unLockValueHandler = IntValueHandler(UNLOCK_ANTI_SHAKE)
    private val lockValueHandler = IntValueHandler(LOCK_ANTI_SHAKE)
    private var readRssiDisposable: Disposable? = null
    private var opDisposable: Disposable? = null

    override fun doAction() {
        // Any read error disconnects and switches to the disconnected state, which also ends this
        // polling chain.
        readRssiDisposable = Observable.just(1)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .repeatWhen { flowable ->
                    flowable.delay(READ_RSSI_INTERVAL, TimeUnit.MILLISECONDS)
                }
                .doOnNext {
                    // Checked on every tick before the auto-lock filter, so a lost connection is
                    // noticed even with auto-lock off.
                    if (!TbitBle.isConnected()) {
                        bleContext.setState(BleContext.STATE_DISCONNECT)
                    }
                }
                .filter {
                    // Ticks are dropped here when auto-lock is off, so no RSSI read is made then.
                    Glob.autoLock
                }
                .flatMap {
                    ReadRssiModel.readRssi()
                }
                .subscribeBy(
                        onNext = {
                            onGetRssi(it)
                        },
                        onError = {
                            TbitBle.disConnect()
                            bleContext.setState(BleContext.STATE_DISCONNECT)
                        }
                )
    }

    private fun onGetRssi(rssi: Int) {
        Logger.d("ConnectedState", "rssi=$rssi")
        // Both windows take every reading, so the other one is already full when lockState flips.
        unLockValueHandler.newValue(rssi)
        lockValueHandler.newValue(rssi)
        // LOCK, LOCKING or UNKNOWN use the 2-sample unlock window; UNLOCK or UNLOCKING use the
        // 4-sample lock window.
        val valueHandler = if (lockState != LOCK_STATE_UNLOCK && lockState != LOCK_STATE_UNLOCKING) {
            unLockValueHandler
        } else {
            lockValueHandler
        }
        // Null until the chosen window holds enough samples, so no command is sent on the first
        // readings.
        val handleValue = valueHandler.getHandleValue()
        Logger.d("ConnectedState", "handleValue=$handleValue")
        // Resetting to UNKNOWN means a command is sent again once auto-lock is turned back on.
        if (!Glob.autoLock) {
            lockState = LOCK_STATE_UNKNOWN
        } else if (handleValue != null) {
            // The lock range is tested first, so it wins if the limits overlap; an average between
            // the two limits leaves the state unchanged.
            when (handleValue) {
                in Int.MIN_VALUE..LOCK_LIMIT -> {
                    lock()
                }
                in UNLOCK_LIMIT..Int.MAX_VALUE -> {
                    unlock()
                }
                else -> {
                }
            }
        }
    }

    private fun lock() {
        if (lockState == LOCK_STATE_LOCK || lockState == LOCK_STATE_LOCKING) {
            return
        }
        // Set before subscribing so readings that arrive while the command runs return early
        // above.
        lockState = LOCK_STATE_LOCKING
        opDisposable = BleModel.autoLock(bleContext.machineNO)
                .subscribeBy(
                        onNext = {
                            lockState = LOCK_STATE_LOCK
                            onBikeStateChange()
                            VibratorUtil.vibrator()
                        },
                        onError = {
                            lockState = LOCK_STATE_UNKNOWN
                        }
                )
    }

    private fun unlock() {
        // Same guard as lock(), for the unlock side.
        if (lockState == LOCK_STATE_UNLOCK || lockState == LOCK_STATE_UNLOCKING) {
            return
        }
        lockState = LOCK_STATE_UNLOCKING
        opDisposable = BleModel.autoStartUp(bleContext.machineNO)
                .subscribeBy(
                        onNext = {
                            lockState = LOCK_STATE_UNLOCK
                            onBikeStateChange()
                            VibratorUtil.vibrator()
                        },
                        onError = {
                            lockState = LOCK_STATE_UNKNOWN
                        }
                )
    }

    override fun cancel() {
        // Stops polling first so no reading can start a new command after the pending one is
        // dropped.
        readRssiDisposable?.run { if (!isDisposed) dispose() }
        opDisposable?.run { if (!isDisposed) dispose() }
        lockState = LOCK_STATE_UNKNOWN
        // Emptied so a later doAction averages only fresh readings.
        unLockValueHandler.reset()
        lockValueHandler.reset()
    }

    private fun onBikeStateChange() {
        Apollo.emit(Constant.Event.BIKE_STATE_CHANGE)
    }

}
