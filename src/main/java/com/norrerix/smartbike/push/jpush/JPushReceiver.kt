/*
 * Handles JPush callbacks: a successful registration copies the ID into Glob.clientId, and an
 * arriving notification is only logged. An opened notification has its extras JSON parsed into a
 * PushMsg and dispatched by type. Each handler parses params into the matching bean, checks
 * through isCurAccountMsg that the machine is bound to the logged-in account, and starts the
 * matching screen. If no handler returns true, the app opens at SplashActivity instead.
 */
package com.norrerix.smartbike.push.jpush

import android.content.Context
import android.content.Intent
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.google.gson.reflect.TypeToken
import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.activity.AlarmActivity
import com.norrerix.smartbike.activity.RideRecordMapActivity
import com.norrerix.smartbike.activity.SimPackageActivity
import com.norrerix.smartbike.activity.SplashActivity
import com.norrerix.smartbike.bean.AlarmMsg
import com.norrerix.smartbike.bean.PushMsg
import com.norrerix.smartbike.bean.RideRecord
import com.norrerix.smartbike.bean.SimInfo
import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.log.Logger
import com.norrerix.smartbike.mvp.model.CacheModel
import com.norrerix.smartbike.utils.gson
import org.jetbrains.anko.internals.AnkoInternals

class JPushReceiver : JPushMessageReceiver() {
    companion object {
        private var TAG = "JPushReceiver"
    }

    override fun onRegister(context: Context, clientId: String?) {
        super.onRegister(context, clientId)
        Logger.i(TAG, "JPush 用户注册成功 $clientId")
        // A null ID leaves any earlier Glob.clientId unchanged.
        if (clientId != null) {
            Glob.clientId = clientId
        }
    }

    override fun onNotifyMessageArrived(context: Context, message: NotificationMessage?) {
        super.onNotifyMessageArrived(context, message)
        receivingNotification(context, message)
    }

    override fun onNotifyMessageOpened(context: Context, message: NotificationMessage?) {
        Logger.d(TAG, "用户点击打开了通知")
        openNotification(context, message)
    }

    /**
     * Reads and logs title, content and extras only; nothing is shown or stored.
     */
    private fun receivingNotification(context: Context, message: NotificationMessage?) {
        val title = message?.notificationTitle
        Logger.d(TAG, " title : " + title)
        val content = message?.notificationContent
        Logger.d(TAG, "message : " + content)
        val extras = message?.notificationExtras
        Logger.d(TAG, "extras : " + extras)
    }

    private fun openNotification(context: Context, message: NotificationMessage?) {
        val extras = message?.notificationExtras
        // Missing extras give a null PushMsg, which handlePushMsg rejects, so the splash screen
        // opens. An unknown type, null params or an unbound machine also falls through to the
        // launch intent.
        if (!handlePushMsg(context, (if (extras != null) gson.fromJson<PushMsg>(extras, object : TypeToken<PushMsg?>() {}.type) else null))) {
            context.startActivity(getLaunchIntent(context))
        }
    }

    private fun handlePushMsg(context: Context, pushMsg: PushMsg?): Boolean {
        // The !! cannot fail, since a matched type means pushMsg was non-null. Any other or missing
        // type returns false.
        return when (pushMsg?.type) {
            Constant.PushType.ALARM -> {
                handleAlarmPushMsg(context, pushMsg!!)
            }
            Constant.PushType.RIDE_RECORD -> {
                handleRideRecordPushMsg(context, pushMsg!!)
            }
            Constant.PushType.SIM_EXPIRE -> {
                handleSimExpirePushMsg(context, pushMsg!!)
            }
            else -> false
        }
    }

    private fun handleAlarmPushMsg(context: Context, pushMsg: PushMsg): Boolean {
        // params is parsed a second time with Gson; null params skips parsing and returns false.
        val alarmMsg = pushMsg.params?.let { gson.fromJson<AlarmMsg>(it, object : TypeToken<AlarmMsg?>() {}.type) }
        if (alarmMsg != null && isCurAccountMsg(alarmMsg.machineNo)) {
            AlarmActivity.start(context, alarmMsg)
            return true
        }
        return false
    }

    private fun handleRideRecordPushMsg(context: Context, pushMsg: PushMsg): Boolean {
        val rideRecord = pushMsg.params?.let { gson.fromJson<RideRecord>(it, object : TypeToken<RideRecord?>() {}.type) }
        if (rideRecord != null && isCurAccountMsg(rideRecord.machineNo)) {
            // Anko builds an explicit intent to RideRecordMapActivity carrying rideRecord under
            // EXTRA_RIDE_RECORD.
            val intent = AnkoInternals.createIntent(context, RideRecordMapActivity::class.java,
                    arrayOf(RideRecordMapActivity.EXTRA_RIDE_RECORD to rideRecord)
            )
            // The receiver's context is not an Activity, and Android requires
            // FLAG_ACTIVITY_NEW_TASK to start an activity from such a context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            return true
        }
        return false
    }

    private fun handleSimExpirePushMsg(context: Context, pushMsg: PushMsg): Boolean {
        val simInfo = pushMsg.params?.let { gson.fromJson<SimInfo>(it, object : TypeToken<SimInfo?>() {}.type) }
        if (simInfo != null && isCurAccountMsg(simInfo.machineNo)) {
            // Only the machine number is handed to SimPackageActivity; the rest of simInfo is not
            // passed on.
            val intent = SimPackageActivity.createIntent(context, simInfo.machineNo)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            return true
        }
        return false
    }

    private fun getLaunchIntent(context: Context): Intent {
        // Mirrors a launcher tap with ACTION_MAIN and CATEGORY_LAUNCHER; the flags are set to
        // NEW_TASK alone.
        val intent = Intent(context, SplashActivity::class.java)
        intent.action = Intent.ACTION_MAIN
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        return intent
    }

    // Whether the machine is bound to the currently logged-in account
    private fun isCurAccountMsg(machineNO: String?): Boolean {
        // With no logged-in account, or no cached bind list for that user, the message is not
        // handled.
        val userId = Glob.accountHelper?.userId ?: return false
        val bindInfo = CacheModel.getBindInfo(userId) ?: return false
        // Matches by equality on machineNo. With bound machines "A1" and "B2", a push for "B2"
        // gives true and one for "C3" gives false. A null machineNO matches only a bound entry
        // whose machineNo is also null.
        return bindInfo.firstOrNull { it.machineNo == machineNO } != null
    }
}
