// Stand-in for Firebase's FirebaseMessagingService (com.google.firebase.messaging): the service base that gets tokens and messages.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    open fun onNewToken(token: String?) {}

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}
}
