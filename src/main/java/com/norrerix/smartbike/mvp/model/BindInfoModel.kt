/*
 * Keeps the account's bind-info list in memory and refreshes it. A Timer calls getBindInfoNow
 * every 15 seconds between ON_START and ON_STOP. Fetches go through a Publisher built around
 * getAccountBindInfo. Each fetched list replaces bindInfoList, which emits BIND_INFO_UPDATE. The
 * list then decides Glob.curMachineNo. A change of current machine restarts the timer.
 */
package com.norrerix.smartbike.mvp.model

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent

import com.lsxiao.apollo.core.Apollo
import com.lsxiao.apollo.core.annotations.Receive
import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.bean.BindInfo
import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.utils.ApolloLifecycleObserver
import com.norrerix.smartbike.utils.Publisher
import com.norrerix.smartbike.utils.Timer

import io.reactivex.Observable

import java.util.concurrent.TimeUnit

object BindInfoModel : LifecycleObserver {
    private var apolloObserver: ApolloLifecycleObserver = ApolloLifecycleObserver(this)
    private val publisher = Publisher<Boolean, List<BindInfo>>(false, ::getAccountBindInfo)
    private val timer = Timer(
        initialDelay = 0,
        period = 15,
        timeUnit = TimeUnit.SECONDS,
        execute = { getBindInfoNow().subscribe({}, {}) })

    init {
        apolloObserver.onCreate()
    }

    public var bindInfoList = listOf<BindInfo>()
        /**
         * Every assignment emits the update event, even when the new list equals the old one.
         */
        internal set(bindInfoList) {
            field = bindInfoList

            Apollo.emit(Constant.Event.BIND_INFO_UPDATE)
        }

    fun getBindName(machineNo: String?): String? {
        // A null machineNo matches an entry whose machineNo is also null.
        return bindInfoList.firstOrNull {
            it.machineNo == machineNo
        }?.bindName
    }

    fun getImageId(machineNo: String?): String? {
        return bindInfoList.firstOrNull {
            it.machineNo == machineNo
        }?.machineImageId
    }

    @Receive("CURRENT_MACHINE_NO_CHANGE")
    fun onMachineNoChange() {
        // Set before the restart so that polling is turned off while no machine is selected.
        timer.enable = Glob.curMachineNo != null
        timer.stop()
        timer.start()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        timer.start()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        timer.stop()
    }

    internal fun getAccountBindInfo(useCache: Boolean): Observable<List<BindInfo>> {
        return BindModel.getAccountBindInfo(useCache)
            .doOnNext { tmpBindInfoList ->
                bindInfoList = tmpBindInfoList

                // mapNotNull drops entries without a machineNo, so they can never become the
                // current machine.
                updateCurMachineNo(tmpBindInfoList.mapNotNull { it.machineNo })
            }
    }

    internal fun updateCurMachineNo(tmpActiveMachineList: List<String>) {
        // With current "A" and list [B, C], the result is B. With an empty list, or when no
        // machine was selected, the result is the first entry or null.
        Glob.curMachineNo = if (tmpActiveMachineList.contains(Glob.curMachineNo)) {
            // 原先选中的还有
            Glob.curMachineNo
        } else {
            // 原先选中的没有了
            // 在激活车辆列表中选择第一个为选中
            tmpActiveMachineList.firstOrNull()
        }
    }

    /**
     * tag defaults to this object. The third argument is 2 for cached requests and 1 otherwise.
     */
    fun getBindInfoNow(useCache: Boolean = false, tag: Any = this): Observable<List<BindInfo>> {
        return publisher.publish(useCache, tag, if (useCache) {
            2
        } else {
            1
        })
    }
}
