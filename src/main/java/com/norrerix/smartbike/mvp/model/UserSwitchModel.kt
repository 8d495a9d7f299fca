/*
 * Wraps the user switch endpoints: each call sends Glob.token with the request, passes the
 * Retrofit call through RxUtil.requestNetwork, then applies RxUtil.applySchedulers.
 */
package com.norrerix.smartbike.mvp.model

import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.bean.UserSwitchStatus
import com.norrerix.smartbike.network.RetrofitClient
import com.norrerix.smartbike.utils.RxUtil
import io.reactivex.Observable

object UserSwitchModel {
    /**
     * 上传用户开关
     * @param switchType 开关类型
     * @param switchValue 开关的值
     */
    fun uploadUserSwitch(switchType: Int, switchValue: Int): Observable<Unit> {
        return RxUtil.requestNetwork(RetrofitClient.client.uploadUserSwitch(Glob.token, switchType, switchValue))
                .compose(RxUtil.applySchedulers())
    }


    /**
     * Reads the value of one switch type; Glob.token is read when this is called, not when
     * subscribed.
     */
    fun getUserSwitch(switchType: Int): Observable<UserSwitchStatus> {
        return RxUtil.requestNetwork(RetrofitClient.client.getUserSwitch(Glob.token, switchType))
                .compose(RxUtil.applySchedulers())
    }
}
