// Stand-in for Firebase's RemoteMessage (com.google.firebase.messaging): sender, data and notification of one push message.
package com.google.firebase.messaging

class RemoteMessage(val from: String?, val data: Map<String, String>, val notification: Notification?) {

    class Notification(val body: String?)
}
