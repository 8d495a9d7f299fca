/*
 * MVP contract that pairs the bind list, optionally served from cache, with the SIM info list.
 * Each presenter call has its own success callback, and neither has a failure callback.
 */
package com.norrerix.smartbike.mvp.contract

import com.norrerix.gps_kotlin.base.BasePresenter
import com.norrerix.gps_kotlin.base.BaseView
import com.norrerix.smartbike.bean.BindInfo
import com.norrerix.smartbike.bean.SimInfo

interface BikeSettingContract {

    interface View : BaseView<Presenter> {
        fun onGetBindInfoSuccess(bindInfoList: List<BindInfo>)
        fun onGetSimInfoSuccess(simInfoList: List<SimInfo>)
    }

    interface Presenter : BasePresenter<View> {
        fun getBindInfo(useCache: Boolean)
        fun getSimInfo()
    }
}
