// Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.opensdk.openapi): the app's handle to WeChat.
package com.tencent.mm.opensdk.openapi

import android.content.Intent
import com.tencent.mm.opensdk.modelbase.BaseReq

interface IWXAPI {
    val isWXAppInstalled: Boolean

    val isWXAppSupportAPI: Boolean

    fun registerApp(appId: String?): Boolean

    fun sendReq(req: BaseReq): Boolean

    fun handleIntent(intent: Intent?, handler: IWXAPIEventHandler): Boolean
}
