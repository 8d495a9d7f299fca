package com.norrerix.smartbike

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import com.norrerix.smartbike.mvp.model.AccountModel
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ApiServer

/** The tests' one shared helper: the backend stand-in, started once per JVM, and the seeded user's sign-in. */
object TestEnv {
    const val PHONE = "13800138000"
    const val PASSWORD = "secret123"

    val server: ApiServer by lazy {
        ApiServer().also { System.setProperty("smartbike.base.url", it.start()) }
    }

    /** Signs a user in by phone (the seeded one by default) through the app's own model, as the password login screen does. */
    fun signIn(phone: String = PHONE, password: String = PASSWORD) {
        server
        var error: Throwable? = null
        var done = false
        AccountModel.login(phone, "86", null, password, null, 11).subscribe({ done = true }, { error = it })
        idle(10_000) { done || error != null }
        error?.let { throw it }
    }

    fun signOut() {
        server
        if (AccountModel.isLogin) AccountModel.logout()
        idle()
    }

    /** A phone with Bluetooth LE switched on and location on, so the app keeps its Bluetooth service running. */
    fun bluetoothAndLocationOn() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    /** Runs the main looper until [done] holds, giving the app's Rx threads up to [millis] of real time. */
    fun idle(millis: Long = 0, done: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
        return done()
    }
}
