package com.norrerix.smartbike.pay.alipay

/**
 * The map returned by PayTask.payV2: resultStatus, result and memo.
 */
class PayResult(result: Map<String, String>) {
    val resultStatus: String = result["resultStatus"] ?: ""
    val result: String? = result["result"]
    val memo: String? = result["memo"]

    override fun toString(): String = "resultStatus={$resultStatus};memo={$memo};result={$result}"
}
