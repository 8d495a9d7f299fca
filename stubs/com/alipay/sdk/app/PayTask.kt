// Stand-in for Alipay's PayTask (com.alipay.sdk.app): billing answers unpaid, as if the user cancelled (resultStatus 6001).
package com.alipay.sdk.app

import android.app.Activity

class PayTask(private val activity: Activity) {

    fun payV2(orderInfo: String, showLoading: Boolean): Map<String, String> =
            mapOf("resultStatus" to "6001", "result" to "", "memo" to "cancelled")
}
