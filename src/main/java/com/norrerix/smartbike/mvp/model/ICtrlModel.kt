/*
 * Declares every bike command as an Observable<Int> keyed by machine number. Each default body is
 * an Observable that fails with UnsupportedOperationException when subscribed to. It is composed
 * with RxUtil.applySchedulers(), so the error arrives under the same transformer as the other
 * model calls. An implementation overrides only the commands it supports and inherits a failing
 * stream for the rest.
 */
package com.norrerix.smartbike.mvp.model

import com.norrerix.smartbike.exception.UnsupportedOperationException
import com.norrerix.smartbike.utils.RxUtil
import io.reactivex.Observable

/**
 * Bike commands. Implementations that don't override a command deliver
 * UnsupportedOperationException through onError, which CtrlModel reads as "try the next model".
 */
interface ICtrlModel {

    /**
     * Nothing throws at the call site. The error arrives only in onError once subscribed. The
     * exception object is created when this method is called, so a retry of the same Observable
     * delivers that same instance again.
     */
    fun unlock(machineNO: String): Observable<Int> {
        return Observable
                .error<Int>(UnsupportedOperationException())
                .compose(RxUtil.applySchedulers())
    }

    /**
     * Same failing default as unlock. Overriding one of the pair does not make the other work.
     */
    fun lock(machineNO: String): Observable<Int> {
        return Observable
                .error<Int>(UnsupportedOperationException())
                .compose(RxUtil.applySchedulers())
    }

    fun startUp(machineNO: String): Observable<Int> {
        return Observable
                .error<Int>(UnsupportedOperationException())
                .compose(RxUtil.applySchedulers())
    }

    fun autoStartUp(machineNO: String): Observable<Int> {
        return Observable
                .error<Int>(UnsupportedOperationException())
                .compose(RxUtil.applySchedulers())
    }

    fun autoLock(machineNO: String): Observable<Int> {
        return Observable
                .error<Int>(UnsupportedOperationException())
                .compose(RxUtil.applySchedulers())
    }

    fun unlockSaddle(machineNO: String): Observable<Int> {
        return Observable
                .error<Int>(UnsupportedOperationException())
                .compose(RxUtil.applySchedulers())
    }

    fun findBike(machineNO: String): Observable<Int> {
        return Observable
                .error<Int>(UnsupportedOperationException())
                .compose(RxUtil.applySchedulers())
    }

    /**
     * Same failing default. Callers that run several commands in a chain see the first unsupported
     * one end the chain through onError.
     */
    fun syncTime(machineNO: String): Observable<Int> {
        return Observable
                .error<Int>(UnsupportedOperationException())
                .compose(RxUtil.applySchedulers())
    }

    fun openHeadlight(machineNO: String): Observable<Int> {
        return Observable
                .error<Int>(UnsupportedOperationException())
                .compose(RxUtil.applySchedulers())
    }

    fun closeHeadlight(machineNO: String): Observable<Int> {
        return Observable
                .error<Int>(UnsupportedOperationException())
                .compose(RxUtil.applySchedulers())
    }

    /**
     * The last of the failing defaults. Every command in this interface behaves the same way until
     * an implementation overrides it.
     */
    fun shutdown(machineNO: String): Observable<Int> {
        return Observable
                .error<Int>(UnsupportedOperationException())
                .compose(RxUtil.applySchedulers())
    }
}
