/*
 * A fresh start (onCreate) and a reused instance (onNewIntent) both pass the intent to handle.
 * handle gives the intent to the WeChat API with this activity as the event handler, and onResp
 * reports the payment result and closes the activity.
 */
package com.norrerix.xiaomachuxing.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.norrerix.smartbike.pay.wxpay.WxPayResultDispatcher
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat's payment callback: hands the answer's errCode to WxPayResultDispatcher and closes.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    private lateinit var wxApi: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wxApi = WXAPIFactory.createWXAPI(this, null)
        handle(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent, so later getIntent calls return the new answer instead of
        // the intent that first created the activity.
        setIntent(intent)
        handle(intent)
    }

    private fun handle(intent: Intent?) {
        // An intent without an answer has nothing to report.
        if (!wxApi.handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onResp(resp: BaseResp) {
        WxPayResultDispatcher.dispatchResult(resp.errCode)
        finish()
    }
}
