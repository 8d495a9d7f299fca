/*
 * Keeps a process-wide list of result callbacks and passes each dispatched WeChat payment code to
 * every registered callback, in registration order.
 */
package com.norrerix.smartbike.pay.wxpay

object WxPayResultDispatcher {
    private val resultListeners = mutableListOf<(Int) -> Unit>()

    fun addListener(listener: (Int) -> Unit) {
        resultListeners.add(listener)
    }

    fun removeListener(listener: (Int) -> Unit) {
        resultListeners.remove(listener)
    }

    fun dispatchResult(result: Int) {
        resultListeners.forEach {
            it.invoke(result)
        }
    }
}
