// Stand-in for JPush's JPushMessageReceiver (cn.jpush.android.service): turns push broadcasts into registration and notification calls.
package cn.jpush.android.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cn.jpush.android.api.NotificationMessage

/**
 * A broadcast with ACTION_RECEIVE_MESSAGE carries EXTRA_EVENT and either EXTRA_REGISTRATION_ID or the
 * notification's EXTRA_TITLE, EXTRA_CONTENT and EXTRA_EXTRAS (JSON).
 */
abstract class JPushMessageReceiver : BroadcastReceiver() {

    companion object {
        const val ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE"
        const val EXTRA_EVENT = "event"
        const val EXTRA_REGISTRATION_ID = "registration_id"
        const val EXTRA_TITLE = "title"
        const val EXTRA_CONTENT = "content"
        const val EXTRA_EXTRAS = "extras"
        const val EVENT_REGISTER = "register"
        const val EVENT_ARRIVED = "arrived"
        const val EVENT_OPENED = "opened"
    }

    override fun onReceive(context: Context, intent: Intent) {
        val message = NotificationMessage(intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_CONTENT),
                intent.getStringExtra(EXTRA_EXTRAS))
        when (intent.getStringExtra(EXTRA_EVENT)) {
            EVENT_REGISTER -> onRegister(context, intent.getStringExtra(EXTRA_REGISTRATION_ID))
            EVENT_ARRIVED -> onNotifyMessageArrived(context, message)
            EVENT_OPENED -> onNotifyMessageOpened(context, message)
        }
    }

    open fun onRegister(context: Context, registrationId: String?) {}

    open fun onNotifyMessageArrived(context: Context, message: NotificationMessage?) {}

    open fun onNotifyMessageOpened(context: Context, message: NotificationMessage?) {}
}
