/*
 * Turns any Throwable into a message or error code for display, with NetworkErr carrying the
 * server's own code and text.
 */
package com.norrerix.smartbike.network

import com.norrerix.smartbike.R
import com.norrerix.smartbike.ble.BleError
import com.norrerix.smartbike.utils.ContextUtil
import com.norrerix.smartbike.utils.NetworkUtils
import com.norrerix.smartbike.utils.ResUtil

/**
 * @description: 错误工具类
 */
object ErrHandler {

    fun getErrMsg(throwable: Throwable): String {
        var mMsg = ""
        if (throwable is NetworkErr) {
            mMsg = throwable.errMsg
        } else if (throwable is BleError) {
            mMsg = throwable.errType
        } else if (throwable.javaClass == Throwable::class.java && throwable.message != null) {
            mMsg = throwable.message!!
        } else if (!NetworkUtils.isNetworkConnected(ContextUtil.context)) {
            mMsg = ResUtil.getString(R.string.network_disconnected)
        } else {
            throwable.printStackTrace()
            mMsg = ResUtil.getString(R.string.network_error)
        }
        return mMsg
    }

    fun getErrCode(throwable: Throwable): Int {
        var mErrCode: Int = -1
        if (throwable is NetworkErr) {
            mErrCode = throwable.errCode
        }
        return mErrCode
    }

    fun isUnLoginError(throwable: Throwable): Boolean {
        var mErrCode: Int = -1
        if (throwable is NetworkErr) {
            mErrCode = throwable.errCode
        }
        // Only a NetworkErr with code -1002 counts. Any other throwable keeps -1 and returns
        // false.
        return mErrCode == -1002
    }


}
