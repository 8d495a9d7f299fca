package com.norrerix.smartbike.utils

import com.norrerix.smartbike.network.NetworkMapper
import com.norrerix.smartbike.network.UResponse
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxUtil {
    /**
     * Work subscribes on the io pool, and results arrive on the Android main thread.
     */
    fun <T> applySchedulers() = ObservableTransformer<T, T> { upstream ->
        upstream
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Each UResponse goes through NetworkMapper via flatMap. Threading is not applied here.
     */
    fun <T> requestNetwork(observable: Observable<UResponse<T>>) = observable
        .flatMap(NetworkMapper<T>())
}
