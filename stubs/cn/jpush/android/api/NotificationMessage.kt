// Stand-in for JPush's NotificationMessage (cn.jpush.android.api): the title, text and JSON extras of one notification.
package cn.jpush.android.api

class NotificationMessage(
        var notificationTitle: String? = null,
        var notificationContent: String? = null,
        var notificationExtras: String? = null)
