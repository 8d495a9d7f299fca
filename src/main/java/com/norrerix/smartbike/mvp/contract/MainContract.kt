/*
 * MVP contract for the main screen. It covers bind info with success and failure callbacks, and
 * the SIM list from getExpireSimInfo. It also uploads the push switch, which reports nothing back
 * to the view.
 */
package com.norrerix.smartbike.mvp.contract

import com.norrerix.gps_kotlin.base.BasePresenter
import com.norrerix.gps_kotlin.base.BaseView
import com.norrerix.smartbike.bean.BindInfo
import com.norrerix.smartbike.bean.SimInfo

interface MainContract {

    interface View : BaseView<Presenter> {
        fun onGetBindInfoSuccess(bindInfoList: List<BindInfo>)
        fun onGetBindInfoFailed(desc: String)
        fun onGetExpireSimInfoSuccess(simInfoList: List<SimInfo>)
    }

    interface Presenter : BasePresenter<View> {
        fun getBindInfo()
        fun getExpireSimInfo()
        fun uploadPushSwitch()
    }
}
