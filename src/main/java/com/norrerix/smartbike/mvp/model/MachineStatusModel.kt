package com.norrerix.smartbike.mvp.model

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent

import com.lsxiao.apollo.core.Apollo
import com.lsxiao.apollo.core.annotations.Receive
import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.bean.VehicleState
import com.norrerix.smartbike.mvp.model.factory.ModelFactoryFactory
import com.norrerix.smartbike.utils.ApolloLifecycleObserver
import com.norrerix.smartbike.utils.Publisher
import com.norrerix.smartbike.utils.RxUtil
import com.norrerix.smartbike.utils.Timer
import com.norrerix.tbitblesdk.Bike.TbitBle

import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy

import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmOverloads

object MachineStatusModel : LifecycleObserver {
    var vehicleState: VehicleState? = null
        set(value) {
            field = value
            Apollo.emit<Unit>("VEHICLE_STATE_UPDATE")
        }

    /**
     * Getter, not a stored value: the factory is called again on every access.
     */
    private val netModel get() = ModelFactoryFactory.createNetModelFactory().createMachineStatusModel()
    private val bleModel get() = ModelFactoryFactory.createBleModelFactory().createMachineStatusModel()

    /**
     * Starts with false, so calls that pass no flag skip the cache.
     */
    private val publisher: Publisher<Boolean, VehicleState> =
            Publisher(false, { getMachineStatus(it) })

    /**
     * Polls right away, then every 15 seconds, and shows the cached state before the live one.
     */
    private val timer: Timer = Timer(0, 15, TimeUnit.SECONDS, { getMachineStatusNow(true) })

    private var apolloObserver = ApolloLifecycleObserver(this)

    init {
        apolloObserver.onCreate()
    }

    internal var machineNO: String?
        get() = Glob.curMachineNo
        private set(value) {
            Glob.curMachineNo = value
        }

    @Receive("CURRENT_MACHINE_NO_CHANGE")
    fun onMachineNoChange() {
        // Cleared first so the previous machine's state is never shown for the new one.
        vehicleState = null
        timer.enable = false
        // Turned off and back on so a change of machine goes through the disabled state; it stays
        // off when no machine is selected.
        timer.enable = Glob.curMachineNo != null
    }

    @Receive("BLE_STATE_CHANGE")
    fun onBleConnectStateChange() {
        // Only a new connection restarts polling; a disconnect leaves the timer as it is.
        if (TbitBle.isConnected()) {
            timer.enable = false
            timer.enable = Glob.curMachineNo != null
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        timer.start()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        timer.stop()
    }

    @Receive("BIKE_STATE_CHANGE")
    @JvmOverloads
    fun getMachineStatusNow(useCache: Boolean = false) {
        publisher.publish(useCache)
    }

    internal fun getMachineStatus(useCache: Boolean): Observable<VehicleState> {
        // With no current machine, the check below always fails, so vehicleState becomes null.
        return (machineNO?.let {
            getMachineStatus(it, useCache)
        } ?: Observable.just(VehicleState()))
                .doOnNext { state ->
                    // Only keep a state that belongs to the current machine
                    vehicleState = if (state.machineNO != null && state.machineNO == machineNO) state else null
                }
    }

    private fun getMachineStatus(machineNO: String, useCache: Boolean): Observable<VehicleState> {
        val realGetMachineStatus = getMachineStatusFromBle(machineNO)
                .doOnComplete {
                    // After a successful Bluetooth read, the network is also queried 5 seconds
                    // later; its errors are ignored.
                    Observable.timer(5, TimeUnit.SECONDS)
                            .flatMap { getMachineStatusFromNet(machineNO) }
                            .subscribeBy(onError = {})
                }
                .onErrorResumeNext { _: Throwable ->
                    getMachineStatusFromNet(machineNO)
                }

        return if (useCache) {
            // The cached state, if any, comes first and the live read follows; an empty cache
            // yields only the live read.
            getMachineStatusFromCache(machineNO)
                    .concatWith(realGetMachineStatus)
        } else
            realGetMachineStatus
    }

    internal fun getMachineStatusFromNet(machineNO: String) =
            netModel.getMachineStatus(machineNO)

    private fun getMachineStatusFromBle(machineNO: String): Observable<VehicleState> {
        return bleModel.getMachineStatus(machineNO)
    }

    private fun getMachineStatusFromCache(machineNO: String): Observable<VehicleState> {
        // Wrapping in just/flatMap defers the cache lookup until subscription.
        return Observable.just(1)
                .flatMap {
                    val vehicleState = CacheModel.getVehicleState(machineNO)
                    if (vehicleState != null)
                        Observable.just(vehicleState)
                    else
                        Observable.empty()
                }
                .compose(RxUtil.applySchedulers())
    }
}
