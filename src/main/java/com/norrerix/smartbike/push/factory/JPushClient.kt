/*
 * Supplies the JPush-backed IPushClient and initializes JPush on first access of the object.
 * clientId returns the JPush registration ID, or the stored value only when that ID is null; an
 * empty ID is returned as it is. Assigning clientId writes only the stored value, whose
 * LocalLoader change lambda notifies onClientIdUpdateCallback.
 */
package com.norrerix.smartbike.push.factory

import android.content.Context
import cn.jpush.android.api.JPushInterface
import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.utils.ContextUtil
import com.norrerix.smartbike.utils.LocalLoader

object JPushClient : IPushClient {

    init {
        initPush(ContextUtil.context)
    }

    override var onClientIdUpdateCallback: ((String?) -> Unit)? = null

    override var clientId: String?
        get() = JPushInterface.getRegistrationID(ContextUtil.context) ?: localClientId
        set(value) {
            localClientId = value
        }

    private var localClientId: String? by LocalLoader(Constant.SpKey.CLIENT_ID, String::class.java) { _, _, newValue ->
        onClientIdUpdateCallback?.invoke(newValue)
    }

    private fun initPush(context: Context) {
        JPushInterface.init(context)
    }
}
