package com.norrerix.smartbike.network

/**
 * @description: 网络错误异常类
 */
data class NetworkErr(var errCode: Int, var errMsg: String) : Exception()
