/*
 * RxJava helpers: a transformer that subscribes on the IO scheduler and delivers on the main
 * thread, network response mapping, CompositeDisposable tracking, errors wrapped as values, and
 * handling of the app's own UnsupportedOperationException.
 */
package com.norrerix.smartbike.utils

import com.norrerix.smartbike.exception.UnsupportedOperationException
import com.norrerix.smartbike.network.NetworkMapper
import com.norrerix.smartbike.network.UResponse
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

object RxUtil {
    fun <T> applySchedulers() = ObservableTransformer<T, T> { upstream ->
        upstream
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun <T> requestNetwork(observable: Observable<UResponse<T>>) = observable
        .flatMap(NetworkMapper<T>())
}

fun <T> Observable<T>.addToComposite(compositeDisposable: CompositeDisposable): Observable<T> {
    return compose(applyCompositeDisposable(compositeDisposable))
}

/**
 * The subscription joins the composite when subscribed and is deleted without disposing once it
 * errors or completes, so the composite holds only running ones and disposing it cancels those.
 */
private fun <T> applyCompositeDisposable(compositeDisposable: CompositeDisposable): ObservableTransformer<T, T> {
    return object : ObservableTransformer<T, T> {

        /**
         * Set in doOnSubscribe, which runs before any error or completion can read it.
         */
        lateinit var disposable: Disposable

        override fun apply(upstream: Observable<T>): ObservableSource<T> {
            return upstream.doOnSubscribe {
                disposable = it
                compositeDisposable.add(disposable)
            }.doOnError {
                compositeDisposable.delete(disposable)
            }.doOnComplete {
                compositeDisposable.delete(disposable)
            }
        }
    }
}

/**
 * Each item becomes ErrorWrapper(item, null); an error becomes a last ErrorWrapper(null, error),
 * and the stream completes instead of failing.
 */
inline fun <T> Observable<T>.errorWrapper(): Observable<ErrorWrapper<T>> {
    return map<ErrorWrapper<T>> {
        ErrorWrapper(it, null)
    }.onErrorReturn {
        ErrorWrapper(null, it)
    }
}

/**
 * Only the imported app UnsupportedOperationException, not the standard one, switches to the
 * fallback; any other error passes on unchanged.
 */
inline fun <T> Observable<T>.onUnsupported(observable: Observable<T>): Observable<T> {
    return onErrorResumeNext(Function { throwable: Throwable ->
        if (throwable is UnsupportedOperationException)
            observable
        else
            Observable.error(throwable)
    })
}

/**
 * Replaces the app's UnsupportedOperationException with the given throwable and passes any other
 * error on unchanged.
 */
inline fun <T> Observable<T>.onUnsupportedThrow(throwable: Throwable): Observable<T> {
    return onErrorResumeNext(Function<Throwable, Observable<T>> { t ->
        if (t is UnsupportedOperationException) {
            return@Function Observable.error<T>(throwable)
        }
        return@Function Observable.error<T>(t)
    })
}

/**
 * The same as primary.onUnsupported(fallback).
 */
@JvmName("onUnsupportedOf")
fun <T> onUnsupported(primary: Observable<T>, fallback: Observable<T>): Observable<T> = primary.onUnsupported(fallback)
