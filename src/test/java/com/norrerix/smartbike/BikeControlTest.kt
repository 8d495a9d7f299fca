package com.norrerix.smartbike

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.support.v7.widget.RecyclerView
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import com.norrerix.smartbike.activity.AutoLockDistanceSettingsActivity
import com.norrerix.smartbike.activity.DashboardActivity
import com.norrerix.smartbike.activity.DashboardSettingsActivity
import com.norrerix.smartbike.activity.FindBikeActivity
import com.norrerix.smartbike.activity.MainActivity
import com.norrerix.smartbike.activity.SettingsActivity
import com.norrerix.smartbike.ble.AutoLockDistance
import com.norrerix.smartbike.mvp.model.CacheModel
import com.norrerix.smartbike.service.AutoLockService
import com.norrerix.tbitblesdk.Bike.BikeRegistry
import com.norrerix.tbitblesdk.Bike.TbitBle
import com.norrerix.tbitblesdk.Bike.VirtualBike
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import java.security.MessageDigest
import java.time.Duration

/** Bluetooth and remote control from the Monitor tab and the screens it opens (J19-J25, J29, J30, J52, J54, J55). */
@RunWith(RobolectricTestRunner::class)
class BikeControlTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val activities = mutableListOf<ActivityController<out Activity>>()
    private var service: ServiceController<AutoLockService>? = null
    private val wp100 = "100000001"
    private val server get() = TestEnv.server

    @Before
    fun setUp() {
        BikeRegistry.clear()
        TestEnv.signOut()
        listOf(wp100, "100000002").forEach { CacheModel.saveVehicleState(it, null) }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        TestEnv.bluetoothAndLocationOn()
    }

    @After
    fun tearDown() {
        Glob.autoLock = false
        activities.reversed().filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        service?.destroy()
        TestEnv.signOut()
        // The models are objects that outlive the test: the reads that stopping set off must land in this one.
        TestEnv.idle(2000)
        server.pendingPolls = 0
        server.bikes.forEach { it.lock = true; it.start = false; it.keyDate = System.currentTimeMillis() - 86_400_000L }
        AutoLockDistance.setLevel(wp100, AutoLockDistance.Level.MEDIUM)
    }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
            Robolectric.buildActivity(cls, intent).also { activities += it }.setup().get()

    private fun <T : Activity> follow(cls: Class<T>): T {
        val intent = generateSequence { shadowOf(app).nextStartedActivity }.lastOrNull { it.component?.className == cls.name }
        assertEquals(cls.name, intent?.component?.className)
        return open(cls, intent!!)
    }

    /** The seeded user on the home screen with [machineNo] selected, its bike in reach of the phone. */
    private fun home(machineNo: String = wp100, key: String = "5A3C1E7F9B2D4068"): Pair<MainActivity, VirtualBike> {
        val bike = BikeRegistry.register(machineNo, key)
        TestEnv.signIn()
        Glob.curMachineNo = machineNo
        val main = open(MainActivity::class.java, Intent(app, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
        TestEnv.idle(10_000) { Glob.vehicleState?.machineNO == machineNo && main.findViewById<View>(R.id.tv_lock).isShown }
        return main to bike
    }

    /** Runs the Bluetooth service the app asked for, as the system would, and waits for the link. */
    private fun runAutoLockService(): Boolean {
        val intent = generateSequence { shadowOf(app).nextStartedService }
                .last { it.component?.className == AutoLockService::class.java.name }
        service?.destroy()
        service = Robolectric.buildService(AutoLockService::class.java, intent).create().startCommand(0, 1)
        return TestEnv.idle(8_000) { TbitBle.isConnected() }
    }

    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        TestEnv.idle()
    }

    private fun toast(id: Int, vararg args: Any) = app.getString(id, *args)

    private fun awaitToast(text: String, millis: Long = 5_000) =
            TestEnv.idle(millis) { ShadowToast.showedToast(text) }

    private fun card(main: MainActivity, layout: Int): View {
        val list = main.findViewById<RecyclerView>(R.id.rcv_item)
        val adapter = list.adapter!!
        val position = (0 until adapter.itemCount).first { adapter.getItemViewType(it) == layout }
        list.scrollToPosition(position)
        TestEnv.idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    // J54: with Bluetooth and location on and a bike selected, the service connects with the key from the bind
    // list, sets the bike's clock and the head card shows connected; a key whose date is still to come is not used.
    @Test
    fun serviceKeepsTheLinkWithTheCachedKey() {
        val (main, bike) = home()
        assertTrue(runAutoLockService())
        val head = main.findViewById<TextView>(R.id.tv_bluetooth)
        assertTrue(TestEnv.idle(5_000) { head.text.toString() == toast(R.string.connected) && bike.clock != 0 })
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - bike.clock) < 60)

        activities.forEach { it.pause().stop().destroy() }
        service?.destroy()
        server.bike(wp100).keyDate = System.currentTimeMillis() + 86_400_000L
        val (again, _) = home()
        TestEnv.idle(3_000)
        assertFalse(runAutoLockService())
        assertEquals(toast(R.string.disconnected), again.findViewById<TextView>(R.id.tv_bluetooth).text.toString())
    }

    // J19: lock and unlock over Bluetooth change the bike and show op_success; a moving bike is not locked and the
    // network is not asked; with no bike selected nothing is sent.
    @Test
    fun lockAndUnlockOverBluetooth() {
        val (main, bike) = home()
        assertTrue(runAutoLockService())
        click(main, R.id.tv_unlock)
        assertTrue(awaitToast(toast(R.string.op_success, toast(R.string.unlock_bike))))
        assertFalse(bike.locked)
        click(main, R.id.tv_lock)
        assertTrue(awaitToast(toast(R.string.op_success, toast(R.string.lock_bike))))
        assertTrue(bike.locked)

        bike.locked = false
        bike.speed = 12f
        val commands = server.commands.size
        click(main, R.id.tv_lock)
        assertTrue(awaitToast(toast(R.string.op_failed_with_reason, toast(R.string.lock_bike), toast(R.string.motion_state))))
        assertFalse(bike.locked)
        assertEquals(commands, server.commands.size)

        Glob.curMachineNo = null
        click(main, R.id.tv_lock)
        assertEquals(toast(R.string.has_not_bike), ShadowToast.getTextOfLatestToast())
        assertEquals(commands, server.commands.size)
    }

    // J19: with no Bluetooth link the unlock goes to the server, whose command is pending, then done; the
    // Bluetooth-only bike has no network commands and shows the Bluetooth reason.
    @Test
    fun unlockFallsBackToTheNetworkCommand() {
        val (main, _) = home()
        server.pendingPolls = 1
        click(main, R.id.tv_unlock)
        val unlock = toast(R.string.unlock_bike)
        assertTrue(awaitToast(toast(R.string.send_success, unlock)))
        assertTrue(server.bike(wp100).lock)
        assertTrue(awaitToast(toast(R.string.op_success, unlock), 15_000))
        val command = server.commands.values.last()
        assertEquals(listOf(wp100, 2, 2, 1), listOf(command.machineNo, command.type, command.polls, command.result))
        assertFalse(server.bike(wp100).lock)

        activities.forEach { it.pause().stop().destroy() }
        val (bluetoothOnly, _) = home("100000002", "7E1D3B5F9A2C4086")
        val commands = server.commands.size
        click(bluetoothOnly, R.id.tv_lock)
        assertTrue(awaitToast(toast(R.string.op_failed_with_reason, toast(R.string.lock_bike), toast(R.string.ble_disconnected))))
        assertEquals(commands, server.commands.size)
    }

    // J20: start up over Bluetooth powers the bike on.
    @Test
    fun startUpStartsTheBike() {
        val (main, bike) = home()
        assertTrue(runAutoLockService())
        click(main, R.id.tv_start_up)
        assertTrue(awaitToast(toast(R.string.op_success, toast(R.string.start_up))))
        assertTrue(bike.started)
        assertFalse(bike.locked)
    }

    // J21: the headlight goes on, and the button then turns it off; without a link the Bluetooth error is shown.
    @Test
    fun headlightOnAndOffOverBluetoothOnly() {
        val (main, bike) = home()
        val commands = server.commands.size
        click(main, R.id.tv_headlight)
        assertTrue(awaitToast(toast(R.string.op_failed_with_reason, toast(R.string.open_headlight), toast(R.string.ble_disconnected))))
        assertEquals(commands, server.commands.size)

        assertTrue(runAutoLockService())
        click(main, R.id.tv_headlight)
        assertTrue(awaitToast(toast(R.string.op_success, toast(R.string.open_headlight))))
        assertTrue(bike.headlight)
        val button = main.findViewById<android.widget.CheckedTextView>(R.id.tv_headlight)
        assertTrue(TestEnv.idle(20_000) { button.isChecked })
        click(main, R.id.tv_headlight)
        assertTrue(awaitToast(toast(R.string.op_success, toast(R.string.close_headlight))))
        assertFalse(bike.headlight)
    }

    // J22: the saddle lock opens over Bluetooth.
    @Test
    fun saddleLockOpens() {
        val (main, bike) = home()
        assertTrue(runAutoLockService())
        click(main, R.id.tv_saddle_lock)
        assertTrue(awaitToast(toast(R.string.op_success, toast(R.string.unlock_saddle))))
        assertEquals(1, bike.saddleUnlocks)
    }

    /** Idles the looper a frame at a time: with the choreographer paused, frames and what waits behind them run as time passes. */
    private fun idleFrames(millis: Long, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        return done()
    }

    // J23: the find screen shows the distance from the signal and rings the bell; without a link the distance
    // is unknown and the bell goes through the server.
    @Test
    fun findBikeShowsDistanceAndRingsTheBell() {
        val (main, bike) = home()
        assertTrue(runAutoLockService())
        bike.rssi = -79
        // The find screen's pulse never ends, so its frames must wait for the clock instead of spinning the looper.
        ShadowChoreographer.setPaused(true)
        click(main, R.id.tv_find_bike)
        val find = follow(FindBikeActivity::class.java)
        val distance = find.findViewById<TextView>(R.id.text_distance)
        assertTrue(idleFrames(5_000) { distance.text.toString() == "10m" })
        find.findViewById<View>(R.id.button_find_bike).performClick()
        val rang = toast(R.string.op_success, toast(R.string.bell))
        assertTrue(idleFrames(5_000) { ShadowToast.showedToast(rang) })
        assertEquals(1, bike.bellRings)

        bike.inRange = false
        assertTrue(idleFrames(5_000) { distance.text.toString() == "--m" })
        ShadowToast.reset()
        find.findViewById<View>(R.id.button_find_bike).performClick()
        assertTrue(idleFrames(15_000) { ShadowToast.showedToast(rang) })
        assertEquals(listOf(wp100, 5, 1), server.commands.values.last().let { listOf(it.machineNo, it.type, it.result) })
        assertEquals(1, bike.bellRings)

        // Stopped, the pulse ends with its cycle and stays at rest.
        val pulse = find.findViewById<View>(R.id.view_animate)
        activities.last().pause().stop()
        idleFrames(1_000) { false }
        assertFalse(idleFrames(1_000) { pulse.scaleX != 1f })
    }

    // J24: with auto-lock on, a mean signal between the limits does nothing, above the unlock limit starts the
    // bike and below the lock limit locks it.
    @Test
    fun autoLockFollowsTheSignal() {
        val (main, bike) = home()
        assertTrue(runAutoLockService())
        bike.rssi = -78
        click(main, R.id.tv_auto_lock)
        assertTrue(Glob.autoLock)
        TestEnv.idle(2_000)
        assertEquals(listOf(true, false), listOf(bike.locked, bike.started))
        bike.rssi = -50
        assertTrue(TestEnv.idle(5_000) { bike.started })
        bike.rssi = -100
        assertTrue(TestEnv.idle(5_000) { bike.locked })
    }

    // J25: the level saved on the distance screen shows in the bike settings and sets the auto-lock limits.
    @Test
    fun autoLockDistanceLevelIsSaved() {
        val (main, _) = home()
        main.findViewById<View>(R.id.rb_me).performClick()
        val bikes = main.findViewById<RecyclerView>(R.id.rcv_bind_bike)
        assertTrue(TestEnv.idle(5_000) { bikes.adapter!!.itemCount > 0 })
        bikes.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.text_modify).performClick()
        val settings = follow(SettingsActivity::class.java)
        assertEquals(toast(R.string.medium), settings.findViewById<TextView>(R.id.tv_auto_lock_distance).text.toString())
        click(settings, R.id.ll_auto_lock_distance)
        val distance = follow(AutoLockDistanceSettingsActivity::class.java)
        distance.findViewById<SeekBar>(R.id.seek_bar).progress = 4
        shadowOf(distance).clickMenuItem(R.id.action_save)
        assertTrue(distance.isFinishing)
        activities.first { it.get() === settings }.pause().stop().start().resume()
        assertEquals(toast(R.string.very_close), settings.findViewById<TextView>(R.id.tv_auto_lock_distance).text.toString())
        val level = Glob.getAutoLockDistanceLevel()
        assertEquals(listOf(-50, -65), listOf(level.unlockLimit, level.lockLimit))
    }

    // J29: the dashboard shows the WP-100's status packet and follows it; another bike has no dashboard data.
    @Test
    fun dashboardShowsTheStatusPacket() {
        val (main, bike) = home()
        bike.apply { gear = 3; speed = 12.5f; battery = 48500; singleMileage = 3.2f; powerRemain = 64 }
        assertTrue(runAutoLockService())
        // The card's <fragment> tag gives the dashboard's root (cl_dashboard) its own id.
        card(main, R.layout.item_fragment_monitor_dashboard).findViewById<View>(R.id.fragment_monitor_dashboard_card).performClick()
        val dashboard = follow(DashboardActivity::class.java)
        fun shown() = listOf(R.id.tv_gear, R.id.tv_speed, R.id.tv_voltage, R.id.tv_single_mileage, R.id.tv_battery)
                .map { dashboard.findViewById<TextView>(it).text.toString() }
        assertTrue(TestEnv.idle(5_000) { shown() == listOf("3", "12.5", "48.5", "3.2", "64") })
        bike.speed = 20f
        assertTrue(TestEnv.idle(5_000) { shown()[1] == "20.0" })

        activities.forEach { it.pause().stop().destroy() }
        home("100000002", "7E1D3B5F9A2C4086")
        val other = open(DashboardActivity::class.java)
        TestEnv.idle(2_000)
        assertEquals(List(5) { toast(R.string.null_value) }, listOf(R.id.tv_gear, R.id.tv_speed, R.id.tv_voltage,
                R.id.tv_single_mileage, R.id.tv_battery).map { other.findViewById<TextView>(it).text.toString() })
    }

    // J30: the controller's parameters fill the form and a changed value is saved to the bike; a value out of
    // range is refused before anything is sent.
    @Test
    fun controllerParametersAreReadAndSaved() {
        val (main, bike) = home()
        bike.params.putAll(mapOf("WP_BACKLIGHT" to "2", "WP_SPEUNIT" to "0", "WP_MILE" to "0", "WP_SLEEPT" to "10",
                "WP_ASSLEV" to "3", "WP_WHEEL" to "26", "WP_STEEL" to "6", "WP_SPEED" to "25", "WP_ZERO" to "0",
                "WP_DRIVE" to "1", "WP_ASSEN" to "12", "WP_ASSINT" to "3", "WP_ODO" to "0"))
        assertTrue(runAutoLockService())
        card(main, R.layout.item_fragment_monitor_dashboard).findViewById<View>(R.id.ll_setting_dashboard).performClick()
        val settings = follow(DashboardSettingsActivity::class.java)
        val sleep = settings.findViewById<EditText>(R.id.edit_sleep_time)
        assertTrue(TestEnv.idle(5_000) { sleep.text.toString() == "10" })
        assertEquals("25", settings.findViewById<EditText>(R.id.edit_speed_limit).text.toString())

        sleep.setText("30")
        shadowOf(settings).clickMenuItem(R.id.action_save)
        assertTrue(awaitToast(toast(R.string.save_success)))
        assertEquals(listOf("30", "2", "1"), listOf("WP_SLEEPT", "WP_BACKLIGHT", "WP_DRIVE").map { bike.params[it] })

        sleep.setText("61")
        shadowOf(settings).clickMenuItem(R.id.action_save)
        assertEquals(toast(R.string.sleep_time_invalid), ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        sleep.setText("99999999999")
        shadowOf(settings).clickMenuItem(R.id.action_save)
        assertEquals(toast(R.string.sleep_time_invalid), ShadowToast.getTextOfLatestToast())
        assertEquals("30", bike.params["WP_SLEEPT"])
    }

    // J52: the self-test on the Me tab runs its progress to the bike's status; with no bike it does not start.
    @Test
    fun selfTestRunsToTheBikeStatus() {
        val (main, _) = home()
        main.findViewById<View>(R.id.rb_me).performClick()
        TestEnv.idle()
        val status = main.findViewById<TextView>(R.id.tv_status)
        click(main, R.id.ll_test_current)
        assertTrue(TestEnv.idle(6_000) { status.text.toString() == toast(R.string.bike_status, toast(R.string.good)) })
        assertEquals("100", main.findViewById<TextView>(R.id.tv_progress).text.toString())

        Glob.curMachineNo = null
        status.text = ""
        main.findViewById<View>(R.id.btn_test_all).performClick()
        assertEquals(toast(R.string.has_not_bike), ShadowToast.getTextOfLatestToast())
        assertEquals("", status.text.toString())
    }

    // J55: the service advertises the phone under the name derived from the bike's key; a phone that cannot
    // advertise is told so.
    @Test
    fun serviceAdvertisesThePhoneAsKey() {
        home()
        assertTrue(runAutoLockService())
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val key = "5A3C1E7F9B2D4068".chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        val name = Base64.encodeToString(MessageDigest.getInstance("MD5").digest(key).copyOf(8), Base64.NO_WRAP)
        assertTrue(TestEnv.idle(3_000) { adapter.name == name })
        val advertiser = Shadow.extract<ShadowBluetoothLeAdvertiser>(adapter.bluetoothLeAdvertiser)
        assertEquals(1, advertiser.advertisementRequestCount)

        // No advertiser while the radio is in airplane mode.
        service?.destroy()
        Settings.Global.putInt(app.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 1)
        service = Robolectric.buildService(AutoLockService::class.java).create().startCommand(0, 2)
        assertEquals(toast(R.string.not_support_bluetooth_advertiser), ShadowToast.getTextOfLatestToast())
    }
}
