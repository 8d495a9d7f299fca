// Stand-in for the WeChat SDK's BaseResp (com.tencent.mm.opensdk.modelbase): WeChat's answer, 0 paid, -2 cancelled.
package com.tencent.mm.opensdk.modelbase

open class BaseResp(var errCode: Int = 0)
