package com.norrerix.gps_kotlin.base

/**
 * The view side of an MVP contract.
 */
interface BaseView<P> {
    fun showErrMsg(message: String)
}
