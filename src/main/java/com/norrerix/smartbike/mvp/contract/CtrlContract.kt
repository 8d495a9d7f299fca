/*
 * MVP contract for remote bike commands: headlight on and off, shutdown, start-up, find, lock,
 * unlock and saddle unlock. Each command has two view callbacks: a state change carrying the
 * previous and new Int states, and a failure carrying a description. The presenter declares no
 * methods of its own, so this contract does not say how commands are started.
 */
package com.norrerix.smartbike.mvp.contract

import com.norrerix.gps_kotlin.base.BasePresenter
import com.norrerix.gps_kotlin.base.BaseView

interface CtrlContract {
    interface View : BaseView<Presenter> {
        fun onOpenHeadlightStateChange(preState: Int, newState: Int)
        fun onOpenHeadlightFailed(desc: String)
        fun onCloseHeadlightStateChange(preState: Int, newState: Int)
        fun onCloseHeadlightFailed(desc: String)
        fun onShutdownStateChange(preState: Int, newState: Int)
        fun onShutdownFailed(desc: String)
        fun onStartUpStateChange(preState: Int, newState: Int)
        fun onStartUpFailed(desc: String)
        fun onFindBikeStateChange(preState: Int, newState: Int)
        fun onFindBikeFailed(desc: String)
        fun onUnlockStateChange(preState: Int, newState: Int)
        fun onUnlockFailed(desc: String)
        fun onLockStateChange(preState: Int, newState: Int)
        fun onLockFailed(desc: String)
        fun onUnlockSaddleStateChange(preState: Int, newState: Int)
        fun onUnlockSaddleFailed(desc: String)
    }

    interface Presenter : BasePresenter<View>

}
