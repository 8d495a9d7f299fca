/*
 * Turns coordinates into address text. Recent results are served from an in-memory LRU cache of 20
 * entries keyed by LatLng, and everything else is asked of the server. An empty reply becomes an
 * error and is never cached.
 */
package com.norrerix.smartbike.mvp.model

import android.util.LruCache

import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.R
import com.norrerix.smartbike.map.bean.LatLng
import com.norrerix.smartbike.network.RetrofitClient
import com.norrerix.smartbike.utils.ResUtil
import com.norrerix.smartbike.utils.RxUtil

import io.reactivex.Observable

object AddressModel {
    private val addressCache = LruCache<LatLng, String>(20)

    fun getAddress(lat: Double, lng: Double): Observable<String> {
        // A hit depends on how LatLng defines equality for the pair built from these two doubles.
        val address = addressCache[LatLng(lat, lng)]
        return if (address != null) {
            Observable.just(address)
        } else {
            getAddressFromNetwork(lat, lng)
        }
    }

    private fun getAddressFromNetwork(lat: Double, lng: Double): Observable<String> {
        val latLng = LatLng(lat, lng)
        return RxUtil.requestNetwork(RetrofitClient.client.getAddress(Glob.token, lat, lng, 0))
                .compose(RxUtil.applySchedulers())
                .map {
                    // An empty string becomes an error with the localized failure message, so it
                    // reaches onError and skips the cache put below.
                    if (it.isEmpty()) {
                        throw Throwable(ResUtil.getString(R.string.load_address_failed))
                    } else {
                        return@map it
                    }
                }
                .doOnNext { addressCache.put(latLng, it) }

    }
}
