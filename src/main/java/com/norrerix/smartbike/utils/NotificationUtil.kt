/*
 * Notification helpers. One puts a service in the foreground with a minimal notification showing
 * the app's icon and label. The other reports whether the user allows this app's notifications.
 */
package com.norrerix.smartbike.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat

object NotificationUtil {

    /**
     * Puts the service in the foreground with a plain notification on the given channel, which is
     * created first from Android O.
     */
    fun startForeground(service: Service, id: Int, channelId: String, channelName: String) {
        // From Android O a notification needs an existing channel. Creating a channel whose id
        // already exists does not add a second one. IMPORTANCE_LOW makes it silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW))
        }
        // A small icon is required for the notification to be valid, so the app icon is used.
        val notification = NotificationCompat.Builder(service, channelId)
                .setSmallIcon(service.applicationInfo.icon)
                .setContentTitle(service.applicationInfo.loadLabel(service.packageManager))
                .build()
        // On Android O and later, a service started with startForegroundService must reach this
        // call promptly, or the system stops the app.
        service.startForeground(id, notification)
    }

    /**
     * Returns false when the user has blocked this app's notifications.
     */
    fun areNotificationsEnabled(context: Context): Boolean =
            NotificationManagerCompat.from(context).areNotificationsEnabled()
}
