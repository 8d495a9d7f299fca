/*
 * Gives the secret key for a machine by reading CacheModel's stored key and checking its
 * dateStamp. The network path writes into a one-entry LruCache, so a second machine's key evicts
 * the first.
 */
package com.norrerix.smartbike.mvp.model

import android.util.LruCache

import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.network.RetrofitClient
import com.norrerix.smartbike.utils.RxUtil

import io.reactivex.Observable

object SecretKeyModel {

    internal val  secretKeyCache = LruCache<String,String>(1)

    fun getSecretKey(machineNO:String):Observable<String>{
        // Only the local lookup is used here; a missing or rejected key reaches the subscriber as
        // an error.
        return getSecretKeyFromLocal(machineNO)
    }

    private fun getSecretKeyFromNetwork(machineNO:String):Observable<String>{
        return RxUtil.requestNetwork(RetrofitClient.client.getBleSecret(Glob.token,machineNO))
                .compose(RxUtil.applySchedulers())
                .doOnNext{secretKeyCache.put(machineNO,it)}
    }

    private fun getSecretKeyFromLocal(machineNO: String):Observable<String>{
        // The dummy just(1) puts the lookup inside flatMap, so CacheModel is read at subscription
        // and not at call time.
        return Observable.just(1)
                .flatMap {
                    CacheModel.getKey(machineNO)?.run {
                        // The key is kept only when the current time is later than dateStamp.
                        // Otherwise the result is null and the stream errors.
                        val key = if (System.currentTimeMillis()> dateStamp) this else null
                        key?.secret
                    }?.let {Observable.just(it)}?:Observable.error<String>(Throwable("can not find key or key is timeout"))}
                .compose(RxUtil.applySchedulers())
    }
}
