/*
 * Holds the current alarm message for the current machine and keeps it fresh: each fetch emits the
 * cached message first and then the server's answer, assigning each one to alarmMsg, which raises
 * ALARM_MSG_UPDATE through Apollo. Fetches are started by the timer, by a machine change and after
 * a read alarm is cached. The timer runs between ON_START and ON_STOP and is enabled only while
 * logged in. Marking an alarm read tells the server, then caches the alarm if it is not older than
 * the cached one, and that caching starts another fetch.
 */
package com.norrerix.smartbike.mvp.model

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import com.lsxiao.apollo.core.Apollo
import com.lsxiao.apollo.core.annotations.Receive
import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.bean.AlarmMsg
import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.config.FlavorConfig
import com.norrerix.smartbike.network.RetrofitClient
import com.norrerix.smartbike.utils.ApolloLifecycleObserver
import com.norrerix.smartbike.utils.Publisher
import com.norrerix.smartbike.utils.RxUtil
import com.norrerix.smartbike.utils.Timer
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

object AlarmMsgModel : LifecycleObserver {

    var alarmMsg: AlarmMsg? = null
        /**
         * Only this module may assign, and every assignment, null included, emits the update
         * event.
         */
        get internal set(value) {
            field = value
            Apollo.emit(Constant.Event.ALARM_MSG_UPDATE)
        }

    /**
     * Fetches go through this publisher with getAlarmMsg as the source; getAlarmMsgNow always
     * publishes the key 1L.
     */
    private val publisher = Publisher<Long, AlarmMsg> { getAlarmMsg() }

    /**
     * Each tick calls getAlarmMsgNow; onStart, onStop and onLogin control it.
     */
    private val timer = Timer(0, 15, TimeUnit.SECONDS) { getAlarmMsgNow() }

    private var apolloObserver = ApolloLifecycleObserver(this)

    init {
        // Runs once, the first time this object is accessed.
        apolloObserver.onCreate()
    }

    @Receive("READ_ALARM_MSG")
    fun onReadAlarmMsg(alarmMsg: AlarmMsg) {
        // The flag is set on the passed object itself; it is cached once the server has been told, so the refetch that
        // caching starts finds the alarm read.
        alarmMsg.isRead = true
        notifyReadAlarmMsg(alarmMsg)
    }

    private fun saveAlarmMsg(alarmMsg: AlarmMsg) {
        // The cache read and write run on the io scheduler and the result is handled on the main
        // thread; errors are ignored.
        Observable.just(1)
            .observeOn(Schedulers.io())
            .map {
                saveAlarmMsgIfNeed(alarmMsg)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { },
                onNext = {
                    if (it) {
                        onSaveAlarmMsg()
                    }
                })
    }

    // Caches the message unless the cached one for the same machine is newer
    internal fun saveAlarmMsgIfNeed(alarmMsg: AlarmMsg): Boolean {
        // A message with no machine number or no creation time is never cached.
        val machineNo = alarmMsg.machineNo ?: return false
        val cacheMsg = CacheModel.getAlarmMsg(machineNo)
        val cacheTime = cacheMsg?.createTimeST
        val time = alarmMsg.createTimeST ?: return false
        // An equal time counts as newer: cache 100 and new 100 saves and returns true, while cache
        // 120 and new 100 returns false, so no refetch follows.
        if (cacheTime == null || cacheTime <= time) {
            CacheModel.saveAlarmMsg(machineNo, alarmMsg)
            return true
        }
        return false
    }

    internal fun onSaveAlarmMsg(){
        getAlarmMsgNow()
    }

    private fun notifyReadAlarmMsg(alarmMsg: AlarmMsg) {
        RxUtil.requestNetwork(RetrofitClient.client.notifyReadAlarmMsg(
            Glob.token,
            alarmMsg.msgId,
            alarmMsg.machineNo
        ))
            .compose(RxUtil.applySchedulers())
            .doFinally { saveAlarmMsg(alarmMsg) }
            .subscribeBy(onError = { })
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        timer.start()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        timer.stop()
    }

    @Receive("LOGIN", "LOGOUT")
    fun onLogin() {
        // LOGIN and LOGOUT both land here, so the timer ends up enabled exactly when Glob.isLogin
        // is true.
        timer.enable = Glob.isLogin
    }

    @Receive("CURRENT_MACHINE_NO_CHANGE")
    fun onMachineNoChange() {
        // Clearing first lets listeners drop the old machine's alarm before the new one arrives.
        alarmMsg = null
        getAlarmMsgNow()
    }

    fun getAlarmMsgNow(tag: String? = null) = publisher.publish(1L, tag)

    internal fun getAlarmMsg(): Observable<AlarmMsg> {
        // The machine number is read once, so the cache and network halves query the same machine
        // even if it changes mid-fetch.
        val machineNo = Glob.curMachineNo
        // concatWith emits the cached message before the network one, so alarmMsg can be updated
        // twice per fetch.
        return getAlarmMsgFromCache(machineNo)
            .concatWith(getAlarmMsgFromNet(machineNo))
            .doOnNext { alarmMsg = it }
    }

    private fun getAlarmMsgFromNet(machineNo: String?): Observable<AlarmMsg> {
        return  Observable.just(1)
            .flatMap {
                val cacheMsg = machineNo?.let { CacheModel.getAlarmMsg(it) }
                // The cached creation time goes to the server and is null when there is no cached
                // message or no machine.
                val cacheTime = cacheMsg?.createTimeST
                RxUtil.requestNetwork(
                RetrofitClient.client.getAlarmMsg(
            Glob.token, machineNo, cacheTime, FlavorConfig.mapFactory.type))
            }
            .filter { it.machineNo != null }
            .doOnNext { alarmMsg ->
                val machineNo = alarmMsg.machineNo
                if (machineNo != null) {
                    CacheModel.saveAlarmMsg(machineNo, alarmMsg)
                }
            }
            .compose(RxUtil.applySchedulers())
    }

    private fun getAlarmMsgFromCache(machineNo: String?): Observable<AlarmMsg> {
        return Observable.just(1)
            .flatMap {
                val cacheMsg = machineNo?.let { CacheModel.getAlarmMsg(it) }
                // A cached message without a creation time is skipped, leaving only the network
                // result.
                if (cacheMsg?.createTimeST != null) {
                    Observable.just(cacheMsg)
                } else {
                    Observable.empty<AlarmMsg>()
                }
            }
            .compose(RxUtil.applySchedulers())
    }
}
