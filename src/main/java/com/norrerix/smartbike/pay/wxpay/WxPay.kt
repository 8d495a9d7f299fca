/*
 * Sends a WeChat Pay request for a server-prepared order and reports the outcome as a one-shot
 * Observable. Each instance observes its activity's lifecycle: it adds its onResp callback to
 * WxPayResultDispatcher on create and removes it on destroy. Dispatched result codes become
 * PayResult values on a PublishSubject. pay checks that WeChat is installed and supports the API,
 * then sends the request and returns the subject cut to its first item.
 */
package com.norrerix.smartbike.pay.wxpay

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.support.v7.app.AppCompatActivity
import com.norrerix.smartbike.R
import com.norrerix.smartbike.pay.bean.PayResult
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class WxPay(private val activity: AppCompatActivity) : LifecycleObserver {
    private val publishSubject: PublishSubject<PayResult> = PublishSubject.create()

    private val appId = activity.getString(R.string.wx_appid)
    private val partnerId = activity.getString(R.string.wx_partener_id)
    private val wxApi = initWxPay(activity)

    init {
        // If the activity is already created, the lifecycle replays ON_CREATE to the new observer,
        // so the listener is still registered.
        activity.lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        WxPayResultDispatcher.addListener(this::onResp)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        WxPayResultDispatcher.removeListener(this::onResp)
    }

    private fun initWxPay(context: Context): IWXAPI {
        val wxApi = WXAPIFactory.createWXAPI(context, null)
        // appId is declared above wxApi, so it is already set when registerApp runs during field
        // initialization.
        wxApi.registerApp(appId)
        return wxApi
    }

    fun pay(pay: Pay): Observable<PayResult> {
        return if (!wxApi.isWXAppInstalled)
            Observable.error(Throwable(activity.getString(R.string.no_wechat_uninstalled)))
        else if (!wxApi.isWXAppSupportAPI)
            Observable.error(Throwable(activity.getString(R.string.no_support_version)))
        else if (realPay(pay))
            // A PublishSubject does not replay, so a result dispatched before the caller
            // subscribes is lost. take(1) completes the stream after the first result.
            publishSubject.hide().take(1)
        else Observable.error(Throwable(activity.getString(R.string.errcode_unknown)))
    }

    private fun realPay(wxPay: Pay): Boolean {
        val req = PayReq()
        req.appId = appId
        req.partnerId = partnerId
        req.prepayId = wxPay.prepayid
        req.nonceStr = wxPay.noncestr
        req.timeStamp = wxPay.time
        req.packageValue = wxPay.wxPackage
        req.sign = wxPay.sign

       return wxApi.sendReq(req)
    }

    private fun onResp(resultCode: Int) {
        publishSubject.onNext(PayResult(resultCode == 0, resolvePayCode(resultCode)))
    }

    // Maps the WeChat response code to a message
    private fun resolvePayCode(code: Int): String {
        val messageRes: Int = when {
            code == 0 -> R.string.errcode_success
            code == -2 -> R.string.errcode_cancel
            code == -5 -> R.string.errcode_deny
            code == -4 -> R.string.errcode_unsupported
            else -> R.string.errcode_unknown
        }
        return activity.getString(messageRes)
    }
}
