// Stand-in for the WeChat SDK's BaseReq (com.tencent.mm.opensdk.modelbase): a request sent to WeChat.
package com.tencent.mm.opensdk.modelbase

abstract class BaseReq
