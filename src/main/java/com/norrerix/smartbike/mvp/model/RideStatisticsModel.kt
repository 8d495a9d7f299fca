/*
 * Keeps one shared, lifecycle-aware copy of the current machine's ride statistics. A Timer built
 * with 0 and 15 in seconds calls getRideStatisticsNow, which goes through the Publisher to
 * fetchRideStatistics; that asks the network model for the current machine and writes the result
 * into rideStatistics. Each write emits RIDE_STATISTICS_UPDATE. Lifecycle start and stop pause and
 * resume the timer. Machine-number and connection events turn the timer off and back on.
 */
package com.norrerix.smartbike.mvp.model

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent

import com.lsxiao.apollo.core.Apollo
import com.lsxiao.apollo.core.annotations.Receive
import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.bean.RideStatistics
import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.mvp.model.factory.ModelFactoryFactory
import com.norrerix.smartbike.utils.ApolloLifecycleObserver
import com.norrerix.smartbike.utils.Publisher
import com.norrerix.smartbike.utils.Timer
import com.norrerix.tbitblesdk.Bike.TbitBle

import io.reactivex.Observable

import java.util.concurrent.TimeUnit

object RideStatisticsModel :LifecycleObserver{

    /**
     * The getter asks the factory again on every access, so no model instance is held between
     * calls.
     */
    private val netRideStatisticsModel :IRideStatisticsModel
        get() = ModelFactoryFactory.createNetModelFactory().createRideStatisticsModel()

    private val bleRideStatisticsModel :IRideStatisticsModel
        get() = ModelFactoryFactory.createBleModelFactory().createRideStatisticsModel()

    private val machineNO:String?
        get() = Glob.curMachineNo

    /**
     * Every assignment emits the update event, null included, so listeners must cope with missing
     * statistics.
     */
    var rideStatistics:RideStatistics? = null
        internal set(value) {
            field = value
            //notify listeners that the statistics changed
            Apollo.emit(Constant.Event.RIDE_STATISTICS_UPDATE)
        }

    private var apolloObserver = ApolloLifecycleObserver(this)

    private val publisher = Publisher<Boolean,RideStatistics> { fetchRideStatistics() }

    /**
     * The callback only triggers a publish; the fetch and the store happen in fetchRideStatistics.
     */
    private val timer = Timer(0,15,TimeUnit.SECONDS,{getRideStatisticsNow()})

    /**
     * Kotlin runs this once, on first access to the object, so the Apollo observer is set up
     * before any event can reach it.
     */
    init {
        apolloObserver.onCreate()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart(){
        // resume timer
        timer.start()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop(){
        //pause timer
        timer.stop()
    }

    @Receive("CURRENT_MACHINE_NO_CHANGE")
    fun onMachineNoChange(){
        // Clearing first emits an update, so screens drop the old machine's numbers before new
        // ones arrive.
        rideStatistics = null
        //restart the timer
        timer.enable = false
        // Turning it off then on restarts the timer. With no current machine it stays off.
        timer.enable = Glob.curMachineNo != null
    }

    @Receive("BLE_STATE_CHANGE")
    fun onBleConnectStateChange() {
        //restart the timer
        if(TbitBle.isConnected()){
            // The restart happens only when the new state is connected. A disconnect leaves the
            // timer as it was.
            timer.enable = false
            timer.enable = Glob.curMachineNo != null
        }
    }

    //pull data immediately
    internal fun getRideStatisticsNow(){
        publisher.publish(false)
    }

    //pull data for the current machine and store the result
    internal fun fetchRideStatistics():Observable<RideStatistics>{
        // With no machine number the stream is empty, so doOnNext never runs and the previous
        // value stays.
        return (machineNO?.let {
            getRideStatistics(it)
        }?:Observable.empty()).doOnNext{
            rideStatistics = it
        }
    }

    fun getRideStatistics(machineNo: String):Observable<RideStatistics>{
        return netRideStatisticsModel.getRideStatistics(machineNo)
    }

    fun getRideStatisticsByTime(machineNo: String,dateStamp:Long):Observable<List<RideStatistics>>{
        return netRideStatisticsModel.getRideStatisticsByTime(machineNo,dateStamp)
    }

}
