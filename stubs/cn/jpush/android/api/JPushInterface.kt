// Stand-in for JPush's JPushInterface (cn.jpush.android.api): gives the device a registration id and tells the app's receiver.
package cn.jpush.android.api

import android.content.Context
import android.content.Intent
import cn.jpush.android.service.JPushMessageReceiver
import java.util.UUID

object JPushInterface {
    private const val PREFS = "jpush_stand_in"
    private const val KEY_REGISTRATION_ID = "registration_id"

    /**
     * The first init makes a registration id and sends it to the app's JPushMessageReceiver.
     */
    @JvmStatic
    fun init(context: Context) {
        if (getRegistrationID(context) != null) return
        val registrationId = UUID.randomUUID().toString().replace("-", "")
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_REGISTRATION_ID, registrationId).apply()
        context.sendBroadcast(Intent(JPushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .setPackage(context.packageName)
                .putExtra(JPushMessageReceiver.EXTRA_EVENT, JPushMessageReceiver.EVENT_REGISTER)
                .putExtra(JPushMessageReceiver.EXTRA_REGISTRATION_ID, registrationId))
    }

    /**
     * Null until init has run.
     */
    @JvmStatic
    fun getRegistrationID(context: Context): String? =
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REGISTRATION_ID, null)
}
