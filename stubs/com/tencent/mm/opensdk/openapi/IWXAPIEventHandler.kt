// Stand-in for the WeChat SDK's IWXAPIEventHandler (com.tencent.mm.opensdk.openapi): gets WeChat's answers.
package com.tencent.mm.opensdk.openapi

import com.tencent.mm.opensdk.modelbase.BaseResp

interface IWXAPIEventHandler {
    fun onResp(resp: BaseResp)
}
