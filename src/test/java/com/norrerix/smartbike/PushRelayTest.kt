/*
 * Exercises the app's push receiver and its path for uploading bike data under Robolectric. push
 * sends the broadcast that JPushMessageReceiver handles, and opened wraps a notification-opened
 * event whose params travel as a nested JSON string. network sets the shadow's active connection,
 * and runService takes the system's part by starting the last requested service of a class. Each
 * test starts with an empty BikeRegistry while signed out; tearDown closes the main screen and the
 * started services and turns the network back on. queued lists DbManager's upload records by
 * walking ids upward.
 */
package com.norrerix.smartbike

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.util.Base64
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.service.JPushMessageReceiver
import com.norrerix.smartbike.activity.AlarmActivity
import com.norrerix.smartbike.activity.MainActivity
import com.norrerix.smartbike.activity.RideRecordMapActivity
import com.norrerix.smartbike.activity.SimPackageActivity
import com.norrerix.smartbike.activity.SplashActivity
import com.norrerix.smartbike.bean.AlarmMsg
import com.norrerix.smartbike.bean.DeviceUploadData
import com.norrerix.smartbike.bean.RideRecord
import com.norrerix.smartbike.db.DbManager
import com.norrerix.smartbike.mvp.model.BindInfoModel
import com.norrerix.smartbike.service.AutoLockService
import com.norrerix.smartbike.service.UploadService
import com.norrerix.smartbike.utils.gson
import com.norrerix.tbitblesdk.Bike.BikeRegistry
import com.norrerix.tbitblesdk.Bike.TbitBle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowNetworkInfo

/** Push notifications (J53) and the relay of what the bike sends to the server (J56). */
@RunWith(RobolectricTestRunner::class)
class PushRelayTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val server get() = TestEnv.server
    private val rider get() = server.user(TestEnv.PHONE)!!
    /**
     * Only the upload test builds the main screen; tearDown destroys it when it is set.
     */
    private var main: ActivityController<MainActivity>? = null
    private val services = mutableListOf<ServiceController<*>>()

    @Before
    fun setUp() {
        // The registry is cleared before and after each test, so a bike registered in one test
        // cannot connect in the next.
        BikeRegistry.clear()
        TestEnv.signOut()
    }

    @After
    fun tearDown() {
        main?.pause()?.stop()?.destroy()
        // Lets the destroyed activity's work finish before the services are destroyed.
        TestEnv.idle(1000)
        services.forEach { it.destroy() }
        BikeRegistry.clear()
        TestEnv.signOut()
        // Restores the connectivity that the upload test turns off.
        network(true)
    }

    /** The push service's broadcast, which the manifest routes to the app's JPushReceiver. */
    private fun push(event: String, extra: String, value: String?) {
        // setPackage limits the broadcast to this app, so only its own receiver gets the event.
        app.sendBroadcast(Intent(JPushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.packageName)
                .putExtra(JPushMessageReceiver.EXTRA_EVENT, event).putExtra(extra, value))
        TestEnv.idle()
    }

    /**
     * params is encoded twice, so bike("100000001") with type 1 becomes
     * {"type":1,"params":"{\"machineNo\":\"100000001\"}"} in the extras.
     */
    private fun opened(type: Int, params: Any) = push(JPushMessageReceiver.EVENT_OPENED, JPushMessageReceiver.EXTRA_EXTRAS,
            gson.toJson(mapOf("type" to type, "params" to gson.toJson(params))))

    private fun network(connected: Boolean) {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The connection is Wi-Fi with subtype 0 and available, and it is connected only when the
        // flag says so, which the app's connectivity check follows.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                if (connected) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected))
    }

    /** Runs the last service of [cls] the app asked to start, as the system would. */
    private fun <T : android.app.Service> runService(cls: Class<T>): Boolean {
        // Drains every started-service intent; only the last one for cls is run, the rest are
        // discarded, and false means none was requested.
        val intent = generateSequence { shadowOf(app).nextStartedService }.lastOrNull { it.component?.className == cls.name }
                ?: return false
        // Runs create and then one startCommand with flags 0 and start id 1, as for a first start.
        services += Robolectric.buildService(cls, intent).create().startCommand(0, 1)
        return true
    }

    /**
     * Each step asks for the next record at or above the last id plus one, and a null ends the
     * list, so every queued record comes back in id order.
     */
    private fun queued() = generateSequence(DbManager.ceilingUploadData(0)) { DbManager.ceilingUploadData(it.id + 1) }.toList()

    // J53: the registration id reaches the stand-in at login, and a new one while logged in; none before.
    @Test
    fun registrationReachesTheServerAtLoginAndWhenItChanges() {
        // The SDK already has a registration id before login, but it must not reach the server
        // until sign-in.
        val id = JPushInterface.getRegistrationID(app)!!
        assertFalse(id in rider.pushIds)
        TestEnv.signIn()
        assertTrue(TestEnv.idle(10_000) { id in rider.pushIds })

        // A new id received while signed in is sent at once, and sign-out removes it from the
        // server again.
        push(JPushMessageReceiver.EVENT_REGISTER, JPushMessageReceiver.EXTRA_REGISTRATION_ID, "reg-renewed")
        assertTrue(TestEnv.idle(10_000) { "reg-renewed" in rider.pushIds })
        TestEnv.signOut()
        assertTrue(TestEnv.idle(10_000) { "reg-renewed" !in rider.pushIds })
    }

    // J53: an opened notification for a bike in the user's list opens its screen by type; another bike or another
    // type opens the splash screen.
    @Test
    fun openedNotificationOpensTheScreenOfItsTypeForOwnBikesOnly() {
        TestEnv.signIn()
        // Bind info is loaded first and waited for, because the receiver routes by the bikes in
        // bindInfoList; load errors are ignored here.
        BindInfoModel.getBindInfoNow().subscribe({}, {})
        TestEnv.idle(10_000) { BindInfoModel.bindInfoList.isNotEmpty() }
        fun bike(no: String) = mapOf("machineNo" to no)
        fun next() = shadowOf(app).nextStartedActivity

        // Types 1, 2 and 3 open the alarm, ride record and SIM package screens, each carrying the
        // machine number in its own extra.
        opened(1, bike("100000001"))
        next().let {
            assertEquals(AlarmActivity::class.java.name, it.component?.className)
            assertEquals("100000001", (it.getSerializableExtra("extra_alarm_msg") as AlarmMsg).machineNo)
        }
        opened(2, bike("100000001"))
        next().let {
            assertEquals(RideRecordMapActivity::class.java.name, it.component?.className)
            assertEquals("100000001", (it.getSerializableExtra(RideRecordMapActivity.EXTRA_RIDE_RECORD) as RideRecord).machineNo)
        }
        opened(3, bike("100000002"))
        next().let {
            assertEquals(SimPackageActivity::class.java.name, it.component?.className)
            assertEquals("100000002", it.getStringExtra("EXTRA_MACHINE_NO"))
        }
        // A bike outside the list, or the unhandled type 4, falls back to SplashActivity.
        opened(1, bike("100000003"))
        assertEquals(SplashActivity::class.java.name, next().component?.className)
        opened(4, bike("100000001"))
        assertEquals(SplashActivity::class.java.name, next().component?.className)
    }

    // J56: a packet the connected bike sends is queued and posted signed by UploadService, which deletes it;
    // offline the next one waits in the queue and goes when the network returns.
    @Test
    fun bikePacketsAreQueuedPostedSignedAndWaitWhileOffline() {
        // Permissions, Bluetooth and location are all on, so the main screen requests
        // AutoLockService, which then connects to the registered bike.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        TestEnv.bluetoothAndLocationOn()
        val bike = BikeRegistry.register("100000001", "5AB1B074E4E6BF12")
        TestEnv.signIn()
        Glob.curMachineNo = "100000001"
        main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        assertTrue(TestEnv.idle(10_000) { runService(AutoLockService::class.java) })
        assertTrue(TestEnv.idle(10_000) { TbitBle.isConnected() })
        // Clears whatever the connection already queued or uploaded, so the counts below cover
        // only this test's packets.
        queued().forEach { DbManager.deleteUploadData(it.id) }
        server.uploads.clear()

        bike.upload()
        TestEnv.idle()
        // One packet from the bike becomes exactly one record, keyed by machine number, whose
        // value is DeviceUploadData JSON.
        val record = queued().single()
        assertEquals("100000001", record.key)
        val data = gson.fromJson(record.value, DeviceUploadData::class.java)
        assertTrue(runService(UploadService::class.java))
        assertTrue(TestEnv.idle(10_000) { server.uploads.size == 1 })
        // The server receives the machine number, the packet bytes as Base64 without line breaks,
        // and mapType 1.
        assertEquals(listOf("100000001", Base64.encodeToString(data.data, Base64.NO_WRAP), 1),
                server.uploads[0].let { listOf(it.mno, it.pkgs, it.mapType) })
        // The record is deleted only after the post, so the queue empties after the upload
        // arrives.
        assertTrue(TestEnv.idle(10_000) { queued().isEmpty() })

        network(false)
        bike.upload()
        TestEnv.idle()
        assertEquals(1, queued().size)
        // While offline no UploadService start is requested, and the packet stays in the queue.
        assertFalse(runService(UploadService::class.java))
        network(true)
        // The connectivity broadcast after the network returns is what makes the app request
        // UploadService again.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        TestEnv.idle()
        assertTrue(runService(UploadService::class.java))
        assertTrue(TestEnv.idle(10_000) { server.uploads.size == 2 && queued().isEmpty() })
        // After the second upload no record remains at any id.
        assertNull(DbManager.ceilingUploadData(0))
    }
}
