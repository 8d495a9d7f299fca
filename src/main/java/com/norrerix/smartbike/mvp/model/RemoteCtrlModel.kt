/*
 * Sends remote control commands to a bike terminal and reports their progress as a stream of state
 * codes. Each public command posts a control request carrying the session token, the machine
 * number and a type code, and gets back a serial number. The stream then emits a send-success
 * state at once, followed by an execute-success state when polling that serial number reports
 * success. getCommandRes handles the polling, timeout and result mapping for every command, and
 * RxUtil.applySchedulers is applied last to each chain.
 */
package com.norrerix.smartbike.mvp.model

import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.R
import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.network.NetworkErr
import com.norrerix.smartbike.network.RetrofitClient
import com.norrerix.smartbike.utils.ResUtil
import com.norrerix.smartbike.utils.RxUtil
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

object RemoteCtrlModel: ICtrlModel {
    override fun startUp(machineNO: String): Observable<Int> {

        // concatWith subscribes to the polling only after the send-success value is emitted.
        // Subscribers therefore see STATE_SEND_SUCCESS first, then STATE_EXECUTE_SUCCESS or an
        // error raised while polling.
        return RxUtil.requestNetwork(RetrofitClient.client.terControl(Glob.token, machineNO, TYPE_START_UP))
                .flatMap { serialNO ->
                    Observable.just(Constant.CommandState.STATE_SEND_SUCCESS).concatWith(getCommandRes(serialNO).map { Constant.CommandState.STATE_EXECUTE_SUCCESS })
                }
                .compose(RxUtil.applySchedulers())
    }

    override fun shutdown(machineNO: String): Observable<Int> {

        return RxUtil.requestNetwork(RetrofitClient.client.terControl(Glob.token, machineNO, TYPE_SHUTDOWN))
                .flatMap { serialNO ->
                    Observable.just(Constant.CommandState.STATE_SEND_SUCCESS).concatWith(getCommandRes(serialNO).map { Constant.CommandState.STATE_EXECUTE_SUCCESS })
                }
                .compose(RxUtil.applySchedulers())
    }

    override fun lock(machineNO: String): Observable<Int> {

        return RxUtil.requestNetwork(RetrofitClient.client.terControl(Glob.token, machineNO, TYPE_LOCK))
                .flatMap { serialNO ->
                    Observable.just(Constant.CommandState.STATE_SEND_SUCCESS).concatWith(getCommandRes(serialNO).map { Constant.CommandState.STATE_EXECUTE_SUCCESS })
                }
                .compose(RxUtil.applySchedulers())
    }

    override fun unlock(machineNO: String): Observable<Int> {

        return RxUtil.requestNetwork(RetrofitClient.client.terControl(Glob.token, machineNO, TYPE_UNLOCK))
                .flatMap { serialNO ->
                    Observable.just(Constant.CommandState.STATE_SEND_SUCCESS).concatWith(getCommandRes(serialNO).map { Constant.CommandState.STATE_EXECUTE_SUCCESS })
                }
                .compose(RxUtil.applySchedulers())
    }

    override fun unlockSaddle(machineNO: String): Observable<Int> {

        return RxUtil.requestNetwork(RetrofitClient.client.terControl(Glob.token, machineNO, TYPE_UNLOCK_SADDLE))
                .flatMap {serialNO ->
                    Observable.just(Constant.CommandState.STATE_SEND_SUCCESS).concatWith(getCommandRes(serialNO).map { Constant.CommandState.STATE_EXECUTE_SUCCESS })
                }
                .compose(RxUtil.applySchedulers())
    }

    override fun findBike(machineNO: String): Observable<Int> {

        return RxUtil.requestNetwork(RetrofitClient.client.terControl(Glob.token, machineNO, TYPE_FIND_BIKE))
                .flatMap { serialNO ->
                    Observable.just(Constant.CommandState.STATE_SEND_SUCCESS).concatWith(getCommandRes(serialNO).map { Constant.CommandState.STATE_EXECUTE_SUCCESS })
                }
                .compose(RxUtil.applySchedulers())
    }

    // Polls the command result every 2 s after a 3 s delay; gives up after 10 polls
    private fun getCommandRes(serialNO: String): Observable<Boolean> {

        return Observable.interval(3, 2, TimeUnit.SECONDS)
                .map {
                    // Ticks 0 to 9 each trigger one poll, at 3 s, 5 s, and so on up to 21 s. Tick
                    // 10 arrives at 3 + 10 × 2 = 23 s and turns into a TIMEOUT error instead of a
                    // request.
                    if(it >= 10) {
                        throw NetworkErr(Constant.ErrCode.TIMEOUT, ResUtil.getString(R.string.op_timeout))
                    }
                    it
                }
                .observeOn(Schedulers.io())
                .flatMap { RxUtil.requestNetwork(RetrofitClient.client.getCommandRes(Glob.token, serialNO)) }
                .takeUntil { it.success != RES_NO_RESPONSE }
                .filter { it.success != RES_NO_RESPONSE }
                .map {
                    // Results with success 0 are filtered out before this point. The first
                    // non-zero result also ends the interval through takeUntil, so exactly one
                    // final result reaches here. A value of 1 becomes true; anything else becomes
                    // an error with RES_FAIL and the server message, or a fallback string when the
                    // message is null.
                    when(it.success){
                        RES_SUCCESS -> true
                        else -> throw NetworkErr(RES_FAIL, it.message?:ResUtil.getString(R.string.op_failed))
                    }
                }
    }

    /**
     * Values of the success field in a command result, as compared above.
     */
    private const val RES_NO_RESPONSE = 0
    private const val RES_SUCCESS = 1
    private const val RES_FAIL = -1
    /**
     * Command type codes passed to terControl; no command here uses 6.
     */
    private const val TYPE_LOCK = 1
    private const val TYPE_UNLOCK = 2
    private const val TYPE_START_UP = 3
    private const val TYPE_SHUTDOWN = 4
    private const val TYPE_FIND_BIKE = 5
    private const val TYPE_UNLOCK_SADDLE = 7
}
