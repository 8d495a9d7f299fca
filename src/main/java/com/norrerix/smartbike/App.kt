/*
 * Starts app-wide services once, in the main process only. It stores the application context and
 * sets up TbitBle with data-upload and debug callbacks, then Stetho, JPush, Umeng and the Apollo
 * event bus. It also installs an RxJava error handler and registers a connectivity receiver. Other
 * processes skip all of this, so code running in them cannot rely on App.context being set.
 */
package com.norrerix.smartbike

import android.app.ActivityManager
import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Process
import android.support.multidex.MultiDexApplication
import android.text.TextUtils
import cn.jpush.android.api.JPushInterface
import com.facebook.stetho.Stetho
import com.lsxiao.apollo.core.Apollo
import com.norrerix.smartbike.ble.SecretProtocolAdapter
import com.norrerix.smartbike.log.Logger
import com.norrerix.smartbike.mvp.model.DeviceUploadModel
import com.norrerix.smartbike.receiver.NetworkChangeReceiver
import com.norrerix.smartbike.utils.AutoLockHelper
import com.norrerix.smartbike.utils.ContextUtil
import com.norrerix.tbitblesdk.Bike.TbitBle
import com.umeng.commonsdk.UMConfigure
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.plugins.RxJavaPlugins

class App : MultiDexApplication() {

    companion object {
        lateinit var context: Context
    }

    override fun onCreate() {
        super.onCreate()

        if (!isMainProcess()) {
            //非主进程直接返回
            return
        }

        context = applicationContext

        ContextUtil.init(this)

        TbitBle.initialize(this,SecretProtocolAdapter())
        // Uploaded device data is saved only when a current machine number is set; otherwise it is
        // dropped.
        TbitBle.setUploadDataCallback {
            Glob.curMachineNo?.let { machineNo ->
                DeviceUploadModel.saveDeviceUploadData(machineNo, it)
            }
        }
        TbitBle.setDebugListener {
            Logger.d("TbitBle",it)
        }
        Stetho.initializeWithDefaults(this)
        //初始化极光推送
        JPushInterface.init(this)
        initUmeng()

        //apollo 观察者模式
        Apollo.init(AndroidSchedulers.mainThread(), this)
        onApolloInit()

        // RxJava errors that cannot reach a subscriber are printed here instead of going to the
        // default handler, which would crash the app.
        RxJavaPlugins.setErrorHandler {
            it.printStackTrace()
        }

        registerNetworkChangeReceiver()
    }

    private fun onApolloInit() {
        AutoLockHelper.init()
    }

    private fun initUmeng() {
        UMConfigure.init(this, getString(R.string.umeng_app_key), "Umeng",
                UMConfigure.DEVICE_TYPE_PHONE, null)
    }


    private fun registerNetworkChangeReceiver() {
        val intentFilter =  IntentFilter().apply {
            addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        }
        registerReceiver(NetworkChangeReceiver(), intentFilter)
    }

    private fun isMainProcess(): Boolean {
        //获取当前进程号
        val pid = Process.myPid()
        var processName = ""
        //获取进程管理者
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Finds this process's name by matching its pid among the running processes. If no entry
        // matches, the name stays empty and the check returns false.
        for (process in activityManager.runningAppProcesses) {
            if (process.pid == pid) {
                processName = process.processName
            }
        }
        return TextUtils.equals("com.norrerix.xiaomachuxing", processName)
    }
}
