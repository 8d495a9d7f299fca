/*
 * Pays an Alipay order string through the SDK's PayTask inside an Observable and turns the
 * returned status into the shared PayResult type. pay wraps the blocking realPay call, applies the
 * scheduler transformer from RxUtil, and maps the raw status to a success flag plus a localized
 * message from resolvePayCode.
 */
package com.norrerix.smartbike.pay.alipay

import android.app.Activity
import android.content.Context
import android.util.Log
import com.alipay.sdk.app.PayTask
import com.norrerix.smartbike.R
import com.norrerix.smartbike.pay.alipay.PayResult as AliPayResult
import com.norrerix.smartbike.pay.bean.PayResult
import com.norrerix.smartbike.utils.RxUtil
import io.reactivex.Observable

object AliPay {
    fun pay(activity: Activity, order: String, showLoading: Boolean): Observable<PayResult> {
        return Observable.create<AliPayResult> {
            // If the subscriber has already disposed when the body runs, no payment is started and
            // nothing is emitted.
            if (!it.isDisposed) {
                it.onNext(realPay(activity, order, showLoading))
                it.onComplete()
            }
        }
                .compose(RxUtil.applySchedulers())
                .map {
                    // The status string is parsed as an integer. A status that is not numeric
                    // gives null, so success is false and the message falls to errcode_unknown.
                    val success = it.resultStatus.toIntOrNull() == AlipayErrCode.ERR_PAY_SUCCESS
                    val message = resolvePayCode(activity, it.resultStatus.toIntOrNull())
                    PayResult(success, message)
                }
    }

    private fun realPay(activity: Activity, order: String, showLoading: Boolean): AliPayResult {
        val alipay = PayTask(activity)
        val alipayMap = alipay.payV2(order, showLoading)
        val result = AliPayResult(alipayMap)
        Log.i("ddd", "pay: " + result.toString())
        return result
    }

    private fun resolvePayCode(context: Context, code: Int?): String {
        val messageRes: Int = when {
            code == AlipayErrCode.ERR_PAY_SUCCESS -> R.string.alipay_errcode_success
            code == AlipayErrCode.ERR_PAY_HANDLING -> R.string.alipay_errcode_handling
            code == AlipayErrCode.ERR_PAY_FAILED -> R.string.alipay_errcode_fail
            code == AlipayErrCode.ERR_PAY_USER_CANCEL -> R.string.alipay_errcode_cancel
            code == AlipayErrCode.ERR_PAY_NETWORK -> R.string.alipay_errcode_network
            else -> R.string.errcode_unknown
        }
        return context.getString(messageRes)
    }
}
