// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.opensdk.openapi): billing answers unpaid (WeChat missing, or the payment cancelled).
package com.tencent.mm.opensdk.openapi

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp

object WXAPIFactory {
    private const val WECHAT_PACKAGE = "com.tencent.mm"
    private const val EXTRA_ERR_CODE = "wxapi_resp_err_code"
    private const val ERR_USER_CANCEL = -2

    @JvmStatic
    fun createWXAPI(context: Context, appId: String?): IWXAPI = StandInWXAPI(context)

    /**
     * WeChat counts as installed when its package is; an installed WeChat answers every request as
     * cancelled through the app's wxapi.WXPayEntryActivity.
     */
    private class StandInWXAPI(private val context: Context) : IWXAPI {
        override val isWXAppInstalled: Boolean
            get() = try {
                context.packageManager.getPackageInfo(WECHAT_PACKAGE, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }

        override val isWXAppSupportAPI: Boolean
            get() = isWXAppInstalled

        override fun registerApp(appId: String?) = isWXAppInstalled

        // Unlike the WeChat SDK, which hands the request to WeChat, this stub never reaches
        // WeChat: it opens the app's own WXPayEntryActivity with a cancelled (-2) answer, whatever
        // the request holds.
        override fun sendReq(req: BaseReq): Boolean {
            if (!isWXAppInstalled) return false
            val intent = Intent().setClassName(context.packageName, context.packageName + ".wxapi.WXPayEntryActivity")
                    .putExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            return true
        }

        override fun handleIntent(intent: Intent?, handler: IWXAPIEventHandler): Boolean {
            if (intent?.hasExtra(EXTRA_ERR_CODE) != true) return false
            handler.onResp(BaseResp(intent.getIntExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL)))
            return true
        }
    }
}
