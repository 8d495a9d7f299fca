package com.norrerix.smartbike.push.firebase

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.norrerix.smartbike.push.factory.FireBasePushClient

class MyFirebaseMessagingService : FirebaseMessagingService() {
    companion object {
        private val TAG = MyFirebaseMessagingService::class.java.simpleName
    }

    /**
     * Called when the token is refreshed; stores it as the Firebase client ID.
     */
    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        Log.d(TAG, "Refreshed token: " + token)

        sendRegistrationToServer(token)
    }

    private fun sendRegistrationToServer(refreshedToken: String?) {
        // Null or empty tokens are dropped, so the previously stored client ID is kept.
        if (refreshedToken != null && refreshedToken.isNotEmpty()) {
            // Goes through FireBasePushClient's setter, which stores the token and passes it to
            // the update callback.
            FireBasePushClient.clientId = refreshedToken
        }
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Only logs; nothing in the payload is acted on here.
        Log.d(TAG, "From: " + remoteMessage.from)

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Log.d(TAG, "Message data payload: " + remoteMessage.data)
        }

        // Check if message contains a notification payload.
        if (remoteMessage.notification != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.notification?.body)
        }
    }

}
