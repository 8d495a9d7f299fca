/*
 * Polls the current bike's real-time status over Bluetooth on a Timer that runs while the observed
 * lifecycle is started. Each result is kept in realTimeStatus, and an Apollo event is broadcast on
 * every change. Requests go through a Publisher that runs loadRealTimeStatus. Machine-number and
 * BLE connection events reset the timer through its enable flag.
 */
package com.norrerix.smartbike.mvp.model

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import com.lsxiao.apollo.core.Apollo
import com.lsxiao.apollo.core.annotations.Receive
import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.bean.RealTimeStatus
import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.mvp.model.factory.ModelFactoryFactory
import com.norrerix.smartbike.utils.ApolloLifecycleObserver
import com.norrerix.smartbike.utils.Publisher
import com.norrerix.smartbike.utils.Timer
import com.norrerix.tbitblesdk.Bike.TbitBle
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

object RealTimeStatusModel : LifecycleObserver {

    var realTimeStatus: RealTimeStatus? = null
        /**
         * Every assignment emits REAL_TIME_STATUS_UPDATE, including the reset to null, so
         * listeners must read this property again because the event carries no payload.
         */
        private set(value) {
            field = value
            Apollo.emit(Constant.Event.REAL_TIME_STATUS_UPDATE)
        }

    private var apolloObserver = ApolloLifecycleObserver(this)

    private val publisher = Publisher<Unit, RealTimeStatus> { loadRealTimeStatus() }

    private val bleRealTimeStatusModel: IRealTimeStatusModel
        get() = ModelFactoryFactory.createBleModelFactory().createRealTimeStatusModel()

    private val machineNO
        get() = Glob.curMachineNo

    private val timer = Timer(0L, 15L, TimeUnit.SECONDS) {
        getRealTimeStatusNow()
    }

    init {
        apolloObserver.onCreate()
    }

    @Receive("CURRENT_MACHINE_NO_CHANGE")
    fun onMachineNoChange() {
        realTimeStatus = null
        // Turning enable off before setting it again resets the timer, and it stays off while no
        // machine number is set.
        timer.enable = false
        timer.enable = Glob.curMachineNo != null
    }

    @Receive("BLE_STATE_CHANGE")
    fun onBleConnectStateChange() {
        if (TbitBle.isConnected()) {
            timer.enable = false
            timer.enable = Glob.curMachineNo != null
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart(){
        timer.start()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop(){
        timer.stop()
    }

    fun getRealTimeStatusNow() {
        publisher.publish(Unit)
    }

    fun setPeriod(period: Long) {
        timer.setPeriod(period)
    }

    private fun loadRealTimeStatus(): Observable<RealTimeStatus> {
        // With no machine number, an empty RealTimeStatus() is emitted and stored, replacing any
        // earlier status.
        return (machineNO?.let { getRealTimeStatus(it) }
                ?: Observable.just(RealTimeStatus())).doOnNext {
            realTimeStatus = it
        }
    }

    private fun getRealTimeStatus(machineNO: String): Observable<RealTimeStatus> {
        return getRealTimeStatusFromBle(machineNO)
    }

    private fun getRealTimeStatusFromBle(machineNO: String): Observable<RealTimeStatus> {
        return bleRealTimeStatusModel.getRealTimeStatus(machineNO)
    }
}
