/*
 * Turns bike control commands for one machine number into view callbacks. Each command method
 * subscribes to the matching CtrlModel stream and reports every emitted state paired with the
 * state before it. A failure goes through ErrHandler to that command's own failure callback. Each
 * call keeps its own local previous-state tracker, so commands started together never mix their
 * transitions. The command subscriptions share one CompositeDisposable that onDestroy clears,
 * while getMachineStatusNow only posts an Apollo event and holds no subscription.
 */
package com.norrerix.smartbike.mvp.presenter

import com.lsxiao.apollo.core.Apollo
import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.mvp.contract.CtrlContract
import com.norrerix.smartbike.mvp.model.CtrlModel
import com.norrerix.smartbike.network.ErrHandler
import com.norrerix.smartbike.utils.addToComposite
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy

/**
 * The view is a var read inside each callback at the moment it fires, so assigning a new view
 * redirects the later callbacks of commands already running.
 */
class CtrlPresenter(override var view: CtrlContract.View) : CtrlContract.Presenter {

    /**
     * Shared by every command method. onDestroy clears it rather than disposing it, so the
     * container can still take new subscriptions afterwards.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate() {

    }

    fun startUp(machineNO: String) {
        // Local to this call and captured by the onNext lambda, so each startUp has its own
        // tracker; for emitted states A then B the view receives (STATE_INIT, A) and then (A, B).
        var lastState = Constant.CommandState.STATE_INIT
        // Completion has no handler, so the view gets no separate signal when the stream ends; an
        // error is turned into a message by ErrHandler before reaching onStartUpFailed.
        CtrlModel.startUp(machineNO)
                .addToComposite(compositeDisposable)
                .subscribeBy(
                        onNext = { state ->
                            view.onStartUpStateChange(lastState, state)
                            lastState = state
                        },
                        onError = { ex ->
                            view.onStartUpFailed(ErrHandler.getErrMsg(ex))
                        }
                )
    }

    fun shutdown(machineNO: String) {
        // Same previous/current pairing as startUp; the shutdown, lock, unlock, saddle, headlight
        // and find-bike methods below differ only in the model call and view callbacks.
        var lastState = Constant.CommandState.STATE_INIT
        CtrlModel.shutdown(machineNO)
                .addToComposite(compositeDisposable)
                .subscribeBy(
                        onNext = { state ->
                            view.onShutdownStateChange(lastState, state)
                            lastState = state
                        },
                        onError = { ex ->
                            view.onShutdownFailed(ErrHandler.getErrMsg(ex))
                        }
                )
    }

    fun lock(machineNO: String) {
        var lastState = Constant.CommandState.STATE_INIT
        CtrlModel.lock(machineNO)
                .addToComposite(compositeDisposable)
                .subscribeBy(
                        onNext = { state ->
                            view.onLockStateChange(lastState, state)
                            lastState = state
                        },
                        onError = { ex ->
                            view.onLockFailed(ErrHandler.getErrMsg(ex))
                        }
                )
    }

    fun unlock(machineNO: String) {
        var lastState = Constant.CommandState.STATE_INIT
        CtrlModel.unlock(machineNO)
                .addToComposite(compositeDisposable)
                .subscribeBy(
                        onNext = { state ->
                            view.onUnlockStateChange(lastState, state)
                            lastState = state
                        },
                        onError = { ex ->
                            view.onUnlockFailed(ErrHandler.getErrMsg(ex))
                        }
                )
    }

    fun unlockSaddle(machineNO: String) {
        var lastState = Constant.CommandState.STATE_INIT
        CtrlModel.unlockSaddle(machineNO)
                .addToComposite(compositeDisposable)
                .subscribeBy(
                        onNext = { state ->
                            view.onUnlockSaddleStateChange(lastState, state)
                            lastState = state
                        },
                        onError = { ex ->
                            view.onUnlockSaddleFailed(ErrHandler.getErrMsg(ex))
                        }
                )
    }

    fun openHeadlight(machineNO: String) {
        var lastState = Constant.CommandState.STATE_INIT
        CtrlModel.openHeadlight(machineNO)
                .addToComposite(compositeDisposable)
                .subscribeBy(
                        onNext = { state ->
                            view.onOpenHeadlightStateChange(lastState, state)
                            lastState = state
                        },
                        onError = { ex ->
                            view.onOpenHeadlightFailed(ErrHandler.getErrMsg(ex))
                        }
                )
    }

    fun closeHeadlight(machineNO: String) {
        var lastState = Constant.CommandState.STATE_INIT
        CtrlModel.closeHeadlight(machineNO)
                .addToComposite(compositeDisposable)
                .subscribeBy(
                        onNext = { state ->
                            view.onCloseHeadlightStateChange(lastState, state)
                            lastState = state
                        },
                        onError = { ex ->
                            view.onCloseHeadlightFailed(ErrHandler.getErrMsg(ex))
                        }
                )
    }

    fun findBike(machineNO: String) {
        var lastState = Constant.CommandState.STATE_INIT
        CtrlModel.findBike(machineNO)
                .addToComposite(compositeDisposable)
                .subscribeBy(
                        onNext = { state ->
                            view.onFindBikeStateChange(lastState, state)
                            lastState = state
                        },
                        onError = { ex ->
                            view.onFindBikeFailed(ErrHandler.getErrMsg(ex))
                        }
                )
    }

    /**
     * Does not call CtrlModel; it only posts BIKE_STATE_CHANGE on the Apollo bus, so whoever
     * receives that event does the status fetch, and nothing is added to compositeDisposable.
     */
    fun getMachineStatusNow() {
        Apollo.emit(Constant.Event.BIKE_STATE_CHANGE)
    }

    override fun onDestroy() {
        if (!compositeDisposable.isDisposed) {
            // Disposes every disposable the container holds while leaving the container open for
            // new ones.
            compositeDisposable.clear()
        }
    }
}
