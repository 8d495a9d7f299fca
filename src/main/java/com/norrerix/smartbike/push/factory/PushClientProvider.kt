/*
 * Holds the app-wide push client; init must run before pushClient is read, or lateinit access
 * throws.
 */
package com.norrerix.smartbike.push.factory

import com.lsxiao.apollo.core.Apollo

object PushClientProvider {

    fun init() {
        Apollo.bind(this)
        pushClient = createPushClient()
    }

    lateinit var pushClient: IPushClient
        private set

    /**
     * Always yields JPushClient, so FireBasePushClient is not chosen here.
     */
    private fun createPushClient(): JPushClient {
        return JPushClient
    }
}
