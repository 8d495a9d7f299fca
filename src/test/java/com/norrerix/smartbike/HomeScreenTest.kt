package com.norrerix.smartbike

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.norrerix.smartbike.activity.BindBikeActivity
import com.norrerix.smartbike.activity.InputAccountActivity
import com.norrerix.smartbike.activity.LeaderBoardActivity
import com.norrerix.smartbike.activity.MainActivity
import com.norrerix.smartbike.activity.RideRecordListActivity
import com.norrerix.smartbike.activity.SplashActivity
import com.norrerix.smartbike.mvp.model.AccountModel
import com.norrerix.smartbike.mvp.model.AuthCodeModel
import com.norrerix.smartbike.mvp.model.CacheModel
import com.norrerix.smartbike.service.AutoLockService
import com.norrerix.tbitblesdk.Bike.BikeRegistry
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_input_account.*
import kotlinx.android.synthetic.main.fragment_monitor.*
import kotlinx.android.synthetic.main.fragment_monitor_head.*
import org.junit.After
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowDialog

/** Home screen: the start (J01) and the head card's status (J18), with the Monitor cards' entries. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val activities = mutableListOf<ActivityController<out Activity>>()
    private var service: ServiceController<AutoLockService>? = null

    @Before
    fun setUp() {
        BikeRegistry.clear()
        TestEnv.signOut()
        // No status cached from an earlier test: what the head card shows comes from this one.
        listOf("100000001", "100000002").forEach { CacheModel.saveVehicleState(it, null) }
        // Storage and location were granted before, so no permission request comes first.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    @After
    fun tearDown() {
        activities.reversed().filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        // The models are objects that outlive the test: let the reads in flight finish before the bike goes away.
        TestEnv.idle(1000)
        service?.destroy()
        TestEnv.signOut()
    }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T =
            Robolectric.buildActivity(cls, intent).also { activities += it }.setup().get()

    /** The next activity the app starts, as the system would open it. */
    private fun <T : Activity> follow(cls: Class<T>): T {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return open(cls, intent)
    }

    /** Splash, launched as the launcher does, hands on to MainActivity after its 3 s. */
    private fun startFromLauncher(): MainActivity {
        val splash = open(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity::class.java))
        assertTrue(TestEnv.idle(10_000) { splash.isFinishing })
        return follow(MainActivity::class.java)
    }

    /** MainActivity as Splash starts it. */
    private fun startMain() = open(MainActivity::class.java, Intent(app, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))

    /** Runs the Bluetooth service the app last asked to start, as the system would. */
    private fun runAutoLockService() {
        val intent = generateSequence { shadowOf(app).nextStartedService }
                .last { it.component?.className == AutoLockService::class.java.name }
        service?.destroy()
        service = Robolectric.buildService(AutoLockService::class.java, intent).create().startCommand(0, 1)
    }

    private fun head(main: MainActivity) = listOf(main.text_machine_no, main.tv_battery, main.tv_distance,
            main.tv_network, main.tv_bluetooth).map { if (it.isShown) it.text.toString() else null }

    // J01: a logged-out start ends on the account screen.
    @Test
    fun loggedOutStartEndsOnAccountInput() {
        startFromLauncher()
        val input = follow(InputAccountActivity::class.java)
        assertTrue(input.btn_next.isShown)
        assertEquals(0, input.view_pager.currentItem)
    }

    // J01: the seeded user's start ends on the Monitor tab, with no bind dialog.
    @Test
    fun loggedInStartEndsOnMonitorTab() {
        TestEnv.signIn()
        // No bike chosen yet: the bind list picks the first.
        Glob.curMachineNo = null
        val main = startFromLauncher()
        assertTrue(TestEnv.idle(10_000) { main.text_machine_no.isShown })
        assertEquals(0, main.noSlideViewPager.currentItem)
        assertTrue(main.rb_monitor.isChecked)
        assertEquals("s/n:100000001", main.text_machine_no.text.toString())
        assertTrue(main.rcv_item.isShown)
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }

    // J01: a user with no bike is asked to bind one; `bind` opens BindBikeActivity.
    @Test
    fun userWithoutBikeGetsBindDialogThatOpensBindBike() {
        val phone = "13900139000"
        var signedIn = false
        AuthCodeModel.sendPhoneAuthCode(phone, "86", 11).subscribe({}, {}, {
            AccountModel.login(phone, "86", null, null, TestEnv.server.codes[phone], 13).subscribe({ signedIn = true }, {})
        })
        assertTrue(TestEnv.idle(10_000) { signedIn })
        val main = startMain()
        fun dialog() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing }
        assertTrue(TestEnv.idle(10_000) { dialog() != null })
        val dialog = dialog()!!
        assertEquals(main.getString(R.string.has_not_bind_hint), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertTrue(!main.text_machine_no.isShown)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestEnv.idle()
        follow(BindBikeActivity::class.java)
    }

    // J18 on the WP-100 bike: the network's status while Bluetooth is not connected, then the bike's own over
    // Bluetooth, and a battery change on the next poll.
    @Test
    fun headCardShowsStatusFromNetworkThenBluetoothAndFollowsTheBattery() {
        TestEnv.bluetoothAndLocationOn()
        val bike = BikeRegistry.register("100000001", "5A3C1E7F9B2D4068").apply { powerRemain = 64; mileageRemain = 31 }
        TestEnv.signIn()
        Glob.curMachineNo = "100000001"
        val main = startMain()
        val fromNetwork = listOf("s/n:100000001", "76", "38", "Online", "Disconnected")
        TestEnv.idle(10_000) { head(main) == fromNetwork }
        assertEquals(fromNetwork, head(main))

        runAutoLockService()
        val fromBike = listOf("s/n:100000001", "64", "31", "Online", "Connected")
        TestEnv.idle(10_000) { head(main) == fromBike }
        assertEquals(fromBike, head(main))

        bike.powerRemain = 58
        TestEnv.idle(20_000) { main.tv_battery.text.toString() == "58" }
        assertEquals("58", main.tv_battery.text.toString())
    }

    // J18 on the Bluetooth-only bike: the network gives no battery, Bluetooth gives the voltage, which the bike's
    // battery plan (36 V lithium: 32-36 V is 40 %, 20 km) turns into battery and range.
    @Test
    fun bluetoothOnlyBikeTakesBatteryFromItsVoltageNotFromTheNetwork() {
        TestEnv.bluetoothAndLocationOn()
        BikeRegistry.register("100000002", "7E1D3B5F9A2C4086").apply { battery = 34000 }
        TestEnv.signIn()
        Glob.curMachineNo = "100000002"
        val main = startMain()
        assertTrue(TestEnv.idle(10_000) { Glob.vehicleState?.machineNO == "100000002" })
        TestEnv.idle()
        // No ONLINE_STATUS for this bike: the online state is hidden.
        assertEquals(listOf("s/n:100000002", "--", "--", null, "Disconnected"), head(main))

        runAutoLockService()
        val fromBike = listOf("s/n:100000002", "40", "20", null, "Connected")
        TestEnv.idle(10_000) { head(main) == fromBike }
        assertEquals(fromBike, head(main))
    }

    // The history and leaderboard cards open the ride records and the leaderboard.
    @Test
    fun historyAndLeaderboardCardsOpenTheirScreens() {
        TestEnv.signIn()
        Glob.curMachineNo = "100000001"
        val main = startMain()
        val adapter = main.rcv_item.adapter!!
        fun card(layout: Int) = (0 until adapter.itemCount).firstOrNull { adapter.getItemViewType(it) == layout }
        assertTrue(TestEnv.idle(10_000) { card(R.layout.item_fragment_monitor_history) != null })
        while (shadowOf(app).nextStartedActivity != null) Unit
        for ((layout, screen) in listOf(R.layout.item_fragment_monitor_history to RideRecordListActivity::class.java,
                R.layout.item_fragment_monitor_leaderboard to LeaderBoardActivity::class.java)) {
            val position = card(layout)!!
            main.rcv_item.scrollToPosition(position)
            TestEnv.idle()
            main.rcv_item.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            val started = shadowOf(app).nextStartedActivity
            assertEquals(screen.name, started?.component?.className)
            val opened = Robolectric.buildActivity(screen, started).setup().get()
            if (opened is RideRecordListActivity) {
                val records = opened.findViewById<RecyclerView>(R.id.rcv_record)
                assertTrue(TestEnv.idle(10_000) { records.adapter!!.itemCount > 0 })
            }
        }
    }
}
