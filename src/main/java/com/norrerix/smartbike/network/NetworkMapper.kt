/*
 * Unwraps a UResponse into an Observable of its data. A server error becomes a NetworkErr, and
 * when that error means the user is not logged in, the user is sent back to account input.
 */
package com.norrerix.smartbike.network

import com.norrerix.smartbike.App
import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.activity.InputAccountActivity
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.subscribeBy

class NetworkMapper<T> : Function<UResponse<T>, ObservableSource<T>> {

    override fun apply(t: UResponse<T>): ObservableSource<T> {
        return Observable.create<T> { e ->
            if (!t.isError) {
                // A null data field emits nothing, so the stream just completes.
                t.data?.let { e.onNext(it) }
                e.onComplete()
            } else {
                val networkErr = NetworkErr(t.errCode, t.message)
                checkUnLogin(networkErr)
                e.onError(networkErr)
            }
        }
    }

    private fun checkUnLogin(networkErr: NetworkErr) {
        if (ErrHandler.isUnLoginError(networkErr) && Glob.isLogin) {
            Observable.just(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter { Glob.isLogin }
                    .subscribeBy {
                        InputAccountActivity.start(App.context)
                    }

        }
    }
}
