/*
 * Wraps the bike-binding server calls as Observables that send the session token from Glob and
 * apply RxUtil's scheduler transform. Binding a master account, transferring the master and
 * renaming call BindInfoModel.getBindInfoNow() once their stream completes; binding a child and
 * unbinding do not. Account bind lists come from the network, which writes the list and
 * per-machine fields into CacheModel, and can be preceded by the cached copy.
 */
package com.norrerix.smartbike.mvp.model

import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.bean.BindInfo
import com.norrerix.smartbike.network.RetrofitClient
import com.norrerix.smartbike.utils.RxUtil

import io.reactivex.Observable

/**
 * 绑定设备model
 */
object BindModel {

    //绑定总账号
    fun bindMaster(machineNo: String): Observable<Boolean> {
        // The refresh is in doOnComplete, so it runs only after the request finishes without
        // error, never on failure.
        return RxUtil.requestNetwork(RetrofitClient.client.bindMaster(Glob.token, machineNo))
                .compose(RxUtil.applySchedulers())
                .doOnComplete {
                    //更新绑定信息
                    BindInfoModel.getBindInfoNow()
                }
    }

    //绑定子账号
    fun bindChild(machineNo: String, account: String): Observable<Boolean> {
        return RxUtil.requestNetwork(RetrofitClient.client.bindChild(Glob.token, machineNo, account))
                .compose(RxUtil.applySchedulers())
    }

    //转让主账号
    fun transferMaster(machineId: Int, userId: Int): Observable<Boolean> {
        return RxUtil.requestNetwork(RetrofitClient.client.transferMaster(Glob.token, machineId, userId))
                .compose(RxUtil.applySchedulers())
                .doOnComplete {
                    //更新绑定信息
                    BindInfoModel.getBindInfoNow()
                }
    }

    //用户昵称
    fun updateNickName(machineId: Int, nickName: String): Observable<Boolean> {
        return RxUtil.requestNetwork(RetrofitClient.client.updateNickName(Glob.token, machineId, nickName))
                .compose(RxUtil.applySchedulers())
                .doOnComplete {
                    //更新绑定信息
                    BindInfoModel.getBindInfoNow()
                }
    }

    //解绑
    fun unbind(machineId: Int, userId: Int): Observable<Boolean> {
        return RxUtil.requestNetwork(RetrofitClient.client.unbind(Glob.token, machineId, userId))
                .compose(RxUtil.applySchedulers())
    }

    /**
     * 根据账号获取绑定信息
     */
    fun getAccountBindInfo(useCache: Boolean): Observable<List<BindInfo>> {
        // With useCache false only the network list arrives. With true, any cached list is emitted
        // first and the network list follows, so a subscriber can receive two lists, and a network
        // error still reaches it after the cached one.
        return if (!useCache) {
            getAccountBindInfoFromNet()
        } else {
            getAccountBindInfoFromCache().concatWith(getAccountBindInfoFromNet())
        }
    }

    private fun getAccountBindInfoFromNet(): Observable<List<BindInfo>> {
        return RxUtil.requestNetwork(RetrofitClient.client.getBindInfo(Glob.token))
                .doOnNext {
                    // The cache key is userId, or account when userId is null; with no
                    // accountHelper nothing is cached but the list is still emitted.
                    val userId = Glob.accountHelper?.let {
                        it.userId ?: it.account
                    }
                    userId?.let { userId ->
                        CacheModel.saveBindInfo(userId, it)
                        // Entries without a machineNo are skipped, so their key, battery scope,
                        // machine type and BLE-only flag are not stored.
                        it.forEach {
                            it.machineNo?.let { machineNo ->
                                CacheModel.saveKey(machineNo, it.secretMsg)
                                CacheModel.saveBatteryScope(machineNo, it.batteryScopes)
                                CacheModel.saveMachineType(machineNo, it.machineType)
                                CacheModel.saveOnlyBle(machineNo, it.isOnlyBlue)
                            }
                        }
                    }
                }
                .compose(RxUtil.applySchedulers())
    }

    private fun getAccountBindInfoFromCache(): Observable<List<BindInfo>> {
        // Doing the lookup inside flatMap delays the cache read until subscription rather than
        // when the Observable is built.
        return Observable.just(1)
                .flatMap {
                    val userId = Glob.accountHelper?.let {
                        it.userId ?: it.account
                    }
                    val cacheInfo = userId?.let { userId ->
                        CacheModel.getBindInfo(userId)
                    }
                    // A missing cache becomes an empty stream that completes at once, letting
                    // concatWith go straight to the network request.
                    if (cacheInfo != null) {
                        Observable.just(cacheInfo)
                    } else {
                        Observable.empty()
                    }
                }
                .compose(RxUtil.applySchedulers())
    }

    /**
     * 根据设备获取绑定信息
     */
    fun getMachineBindInfo(machineId: Int): Observable<List<BindInfo>> {
        return RxUtil.requestNetwork(RetrofitClient.client.getBindInfo(Glob.token, machineId))
                .compose(RxUtil.applySchedulers())
    }
}
