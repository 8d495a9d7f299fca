/*
 * Contract shared by push clients: a read/write client ID plus an update callback.
 */
package com.norrerix.smartbike.push.factory

interface IPushClient {
    var clientId: String?
    var onClientIdUpdateCallback: ((String?) -> Unit)?
}
