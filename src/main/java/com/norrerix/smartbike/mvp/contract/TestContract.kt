/*
 * A view follows a test through its start, progress updates, an integer completion result or a
 * cancel, and the presenter declares no methods.
 */
package com.norrerix.smartbike.mvp.contract

import com.norrerix.gps_kotlin.base.BasePresenter
import com.norrerix.gps_kotlin.base.BaseView

interface TestContract {
    interface View : BaseView<Presenter> {
        fun onTestStart()
        fun onTestProgressChange(progress: Long)
        fun onTestComplete(result: Int)
        fun onTestCancel()
    }

    interface Presenter : BasePresenter<View>
}
