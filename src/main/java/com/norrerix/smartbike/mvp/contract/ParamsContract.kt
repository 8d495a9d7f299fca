/*
 * Pairs a presenter that reads or writes named parameters of one machine with a view that gets
 * back a result object or a failure message.
 */
package com.norrerix.smartbike.mvp.contract

import com.norrerix.gps_kotlin.base.BasePresenter
import com.norrerix.gps_kotlin.base.BaseView
import com.norrerix.smartbike.ble.bean.QueryParamResult
import com.norrerix.smartbike.ble.bean.SetParamResult

interface ParamsContract {

    interface Presenter : BasePresenter<View> {
        fun queryParam(machineNO: String, vararg params: String)
        /**
         * Each Pair holds a parameter key and the value to write, both as strings.
         */
        fun setParam(machineNO: String, vararg keyValues: Pair<String, String>)
    }

    interface View : BaseView<Presenter> {
        fun onQueryParamSuccess(result: QueryParamResult)

        fun onQueryParamFailed(message: String, vararg params: String)

        fun onSetParamSuccess(result: SetParamResult)

        /**
         * Each failure callback takes the same vararg shape as its presenter call, so the
         * requested names or pairs can travel with the message.
         */
        fun onSetParamFailed(message: String, vararg keyValues: Pair<String, String>)
    }
}
