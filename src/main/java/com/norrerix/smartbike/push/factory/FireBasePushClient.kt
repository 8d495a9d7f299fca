/*
 * Supplies a Firebase-backed IPushClient: clientId returns the Firebase instance token and falls
 * back to a locally stored value only when that token is null. Assigning clientId writes only the
 * stored value, and the change lambda given to LocalLoader forwards it to
 * onClientIdUpdateCallback.
 */
package com.norrerix.smartbike.push.factory

import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.utils.ContextUtil
import com.norrerix.smartbike.utils.LocalLoader

object FireBasePushClient : IPushClient {
    /**
     * Runs on first access of this object, so ContextUtil.context must already be set.
     */
    init {
        FirebaseApp.initializeApp(ContextUtil.context)
    }

    override var onClientIdUpdateCallback: ((String?) -> Unit)? = null

    override var clientId: String?
        get() = FirebaseInstanceId.getInstance().token ?: localClientId
        set(value) {
            localClientId = value
        }

    private var localClientId: String? by LocalLoader(Constant.SpKey.FIRE_BASE_CLIENT_ID, String::class.java) { _, _, newValue ->
        onClientIdUpdateCallback?.invoke(newValue)
    }
}
