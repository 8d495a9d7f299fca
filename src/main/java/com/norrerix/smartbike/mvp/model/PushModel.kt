/*
 * Registers and removes this device's push client id against the logged-in account, and reads or
 * changes push switches by type. bindPush and unbindPush start their own request and discard
 * errors. pushSwitch and getSwitchStatus instead return the scheduled observable for the caller to
 * subscribe to.
 */
package com.norrerix.smartbike.mvp.model

import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.bean.SwitchStatus
import com.norrerix.smartbike.network.RetrofitClient
import com.norrerix.smartbike.utils.LocalLoader
import com.norrerix.smartbike.utils.RxUtil
import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy
import kotlin.Unit

object PushModel{
    // Binds push again whenever a new client id is stored
    var clientId: String? by LocalLoader("CLIENT_ID", String::class.java){_, _, value ->
        if (value != null) {
            bindPush()
        }
    }

    fun bindPush(){
        // Both Glob.token and the stored client id are required; if either is null nothing is
        // sent, so a client id stored before login is not bound by that store.
        val token = Glob.token ?: return
        val clientId = clientId ?: return
        RxUtil.requestNetwork(RetrofitClient.client.bindPush(token, clientId))
                .compose(RxUtil.applySchedulers())
                .subscribeBy(onError = {
                })
    }
    fun unbindPush(){
        val token = Glob.token ?: return
        val clientId = clientId ?: return
        RxUtil.requestNetwork(RetrofitClient.client.unbindPush(token, clientId))
                .compose(RxUtil.applySchedulers())
                .subscribeBy(onError = {
                })
    }

    fun pushSwitch(type: Int, open: Boolean): Observable<Unit> {
        // Glob.token is passed even when null here, unlike bind and unbind, which return early
        // without one.
        return RxUtil.requestNetwork(RetrofitClient.client.pushSwitch(Glob.token, type, open))
                .compose(RxUtil.applySchedulers())
    }

    fun getSwitchStatus(type: Int): Observable<SwitchStatus>{
        return RxUtil.requestNetwork(RetrofitClient.client.getSwitchStatus(Glob.token, type))
                .compose(RxUtil.applySchedulers())
    }
}
