/*
 * Robolectric tests that drive the bike settings screen and the screens it leads to (battery plan,
 * silent and alarm switches, insurance policy) against the in-process server in TestEnv. They
 * check both what the screens show and what the server or a registered Bluetooth bike holds
 * afterwards. Every activity goes through open, which records its controller so tearDown can
 * destroy it. The seeded snapshot of each server bike's scheme, ble flag and switches is restored
 * after each test, and any policy is cleared. Waits use TestEnv.idle with a timeout and a
 * condition, and the test asserts that it returned true.
 */
package com.norrerix.smartbike

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.norrerix.smartbike.activity.AlarmSettingsActivity
import com.norrerix.smartbike.activity.AutoLockDistanceSettingsActivity
import com.norrerix.smartbike.activity.BatteryPlanActivity
import com.norrerix.smartbike.activity.BikeImageActivity
import com.norrerix.smartbike.activity.BikeInfoActivity
import com.norrerix.smartbike.activity.MainActivity
import com.norrerix.smartbike.activity.PolicyActivity
import com.norrerix.smartbike.activity.SettingParamActivity
import com.norrerix.smartbike.activity.SettingsActivity
import com.norrerix.smartbike.activity.SilentSettingsActivity
import com.norrerix.smartbike.activity.SimPackageActivity
import com.norrerix.smartbike.bean.BindInfo
import com.norrerix.smartbike.mvp.model.BindInfoModel
import com.norrerix.smartbike.mvp.model.CacheModel
import com.norrerix.smartbike.service.AutoLockService
import com.norrerix.tbitblesdk.Bike.BikeRegistry
import com.norrerix.tbitblesdk.Bike.TbitBle
import kotlinx.android.synthetic.main.activity_alarm_settings.*
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_policy.*
import kotlinx.android.synthetic.main.activity_setting.*
import kotlinx.android.synthetic.main.activity_setting_param.*
import kotlinx.android.synthetic.main.activity_silent_settings.*
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Bike settings: the screen itself, battery plan (J35), silent (J36) and alarm (J37) switches, insurance policy (J38). */
@RunWith(RobolectricTestRunner::class)
class BikeSettingsTest {
    /**
     * A getter, so each use reads the application Robolectric holds for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val server get() = TestEnv.server
    /**
     * Every controller opened by open lands here, in opening order, so tearDown can walk it
     * backwards.
     */
    private val activities = mutableListOf<ActivityController<out Activity>>()
    /**
     * Stays null until connect runs, which tearDown relies on through the safe call.
     */
    private var service: ServiceController<AutoLockService>? = null
    /**
     * Taken when JUnit creates the instance for a test, before setUp and before the test changes
     * anything. The switches go into a new HashMap, so later writes to a bike's live map leave the
     * snapshot as it was.
     */
    private val seeded = TestEnv.server.bikes.map { Triple(it.scheme, it.ble, HashMap(it.switches)) }

    @Before
    fun setUp() {
        // Drops bikes registered in an earlier test, so each test's BikeRegistry.register starts
        // from an empty registry.
        BikeRegistry.clear()
        TestEnv.signIn()
        // Granted up front, so screens that need storage or location proceed instead of stopping
        // at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    @After
    fun tearDown() {
        // Reversed so screens opened later are destroyed before those that opened them; the filter
        // skips controllers a test has already destroyed itself.
        activities.reversed().filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        // Lets pending main-looper work finish before the service is stopped and the server data
        // is reset under it.
        TestEnv.idle(500)
        service?.destroy()
        // Pairs live bikes with snapshots by position; zip stops at the shorter list, so a bike
        // appended during a test is not reset here.
        server.bikes.zip(seeded).forEach { (b, s) ->
            b.scheme = s.first
            b.ble = s.second
            // Clears before putAll, so keys a test added are removed, not only the seeded ones
            // overwritten.
            b.switches.clear()
            b.switches.putAll(s.third)
            // Cleared unconditionally, so a policy saved in one test never shows in the next.
            b.policy = null
        }
        TestEnv.signOut()
    }

    /**
     * The controller is recorded before setup runs, so an activity whose creation throws is still
     * torn down.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T =
            Robolectric.buildActivity(cls, intent).also { activities += it }.setup().get()

    /**
     * Consumes the next started intent from the application's queue, asserts its target class and
     * opens it. If nothing was started, the intent is null and the class check fails.
     */
    private fun <T : Activity> follow(cls: Class<T>): T {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return open(cls, intent)
    }

    /**
     * Loads the bind list through BindInfoModel and waits up to ten seconds for it. The error
     * callback is empty, so a failed load shows up as the idle wait returning false. first throws
     * if machineNo is not in the list.
     */
    private fun bindInfo(machineNo: String): BindInfo {
        // Set before the load, so the screens opened with the returned bind info treat this bike
        // as current.
        Glob.curMachineNo = machineNo
        var list: List<BindInfo>? = null
        BindInfoModel.getBindInfoNow().subscribe({ list = it }, {})
        assertTrue(TestEnv.idle(10_000) { list != null })
        return list!!.first { it.machineNo == machineNo }
    }

    /** The bike settings screen as the bike list's `text_modify` opens it, with [machineNo] the current bike. */
    private fun settings(machineNo: String) = open(SettingsActivity::class.java,
            Intent(app, SettingsActivity::class.java).putExtra("EXTRA_BIND_INFO", bindInfo(machineNo)))

    /**
     * Opens any screen directly with the bike's bind info, without going through the settings
     * rows.
     */
    private fun <T : Activity> screen(cls: Class<T>, machineNo: String) =
            open(cls, Intent(app, cls).putExtra("EXTRA_BIND_INFO", bindInfo(machineNo)))

    /** Connects the current bike over Bluetooth as the app's Bluetooth service does. */
    private fun connect() {
        // The BLE feature and an enabled adapter are set before the service starts, so its
        // Bluetooth checks pass under Robolectric.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // A second connect replaces the first service instead of running two side by side.
        service?.destroy()
        // startCommand passes flags 0 and start id 1, the way a first start would.
        service = Robolectric.buildService(AutoLockService::class.java, Intent(app, AutoLockService::class.java))
                .create().startCommand(0, 1)
        // Returns only once the Bluetooth library reports a connection, so later writes have a
        // link to use.
        assertTrue(TestEnv.idle(10_000) { TbitBle.isConnected() })
    }

    /**
     * Idles first so the toolbar menu exists, then performs the item as a tap would, then idles
     * again so the work started by the item runs.
     */
    private fun clickMenu(activity: Activity, id: Int) {
        TestEnv.idle()
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0)
        TestEnv.idle()
    }

    /**
     * Null when no toast has been shown yet.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    /**
     * Reads only the rows the RecyclerView has laid out, pairing each scheme name with whether its
     * radio button is checked.
     */
    private fun rows(plan: BatteryPlanActivity): List<Pair<String, Boolean>> {
        val list = plan.findViewById<RecyclerView>(R.id.rcv_bind_bike)
        return (0 until list.childCount).map { list.getChildAt(it) }
                .map { it.findViewById<TextView>(R.id.text_name).text.toString() to it.findViewById<RadioButton>(R.id.rb).isChecked }
    }

    // The screen from the Me tab's `text_modify`: the bike's name, number, photo, distance level and SIM deadline,
    // and each row opens its screen.
    @Test
    fun settingsScreenShowsTheBikeAndOpensEachRow() {
        // Made current before MainActivity opens, so the Me tab's list is built around this bike.
        Glob.curMachineNo = "100000001"
        val main = open(MainActivity::class.java, Intent(app, MainActivity::class.java))
        main.rb_me.performClick()
        val list = main.findViewById<RecyclerView>(R.id.rcv_bind_bike)
        // A local function, so each call scans the rows again; rows bind asynchronously and
        // text_modify may not be shown at first.
        fun modify() = (0 until list.childCount).map { list.getChildAt(it).findViewById<View>(R.id.text_modify) }.find { it.isShown }
        assertTrue(TestEnv.idle(10_000) { modify() != null })
        modify()!!.performClick()
        val settings = follow(SettingsActivity::class.java)
        // Formats the server's SIM expiry as the screen's date with Locale.US, so the expected
        // text does not depend on the machine's locale.
        val deadline = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(server.bike("100000001").simExpire))
        // The SIM line is filled from a network answer, so the test waits for it before comparing
        // the four texts.
        assertTrue(TestEnv.idle(10_000) { settings.text_sim_expire_time.text.isNotEmpty() })
        assertEquals(listOf("Blue WP", "100000001", settings.getString(R.string.package_deadline_with_title, deadline),
                settings.getString(R.string.medium)),
                listOf(settings.text_name, settings.text_machine_no, settings.text_sim_expire_time, settings.tv_auto_lock_distance)
                        .map { it.text.toString() })
        // Shows the settings screen asked the server for the bike photo while loading.
        assertTrue(server.requests.contains("machineImage/getImage.do"))

        listOf(settings.layout_bike_info to BikeInfoActivity::class.java, settings.iv_image to BikeImageActivity::class.java,
                settings.ll_auto_lock_distance to AutoLockDistanceSettingsActivity::class.java,
                settings.ll_battery_plan to BatteryPlanActivity::class.java, settings.ll_set_param to SettingParamActivity::class.java,
                settings.ll_policy to PolicyActivity::class.java, settings.ll_renewal_service to SimPackageActivity::class.java)
                .forEach { (row, cls) ->
                    row.performClick()
                    // nextStartedActivity consumes each intent, so every row's start is checked on
                    // its own; the started screens are never opened.
                    assertEquals(cls.name, shadowOf(app).nextStartedActivity?.component?.className)
                }
    }

    // J35 on the WP-100: the bike's scheme is checked; another one chosen is written to the bike over Bluetooth,
    // then to the server, and comes back in the bind list's battery scopes.
    @Test
    fun batteryPlanWritesTheChosenSchemeToTheBikeThenTheServer() {
        // Registers the bike so the Bluetooth layer can reach it; the returned object records what
        // gets written, for the byte check below.
        val bike = BikeRegistry.register("100000001", "5AB1B074E4E6BF12")
        val settings = settings("100000001")
        // Connects after the settings screen is open, so the battery plan screen finds a live
        // link.
        connect()
        settings.ll_battery_plan.performClick()
        // Peeks, leaving the intent queued for follow, and keeps it so the plan's result can be
        // handed back to settings afterwards.
        val intent = shadowOf(app).peekNextStartedActivity()
        val plan = follow(BatteryPlanActivity::class.java)
        // Waits for both scheme rows to be bound before reading their states.
        assertTrue(TestEnv.idle(10_000) { rows(plan).size == 2 })
        assertEquals(listOf("48V lead-acid" to true, "36V lithium" to false), rows(plan))

        // Row 1 is the 36V lithium scheme; tapping it moves the check away from row 0.
        plan.findViewById<RecyclerView>(R.id.rcv_bind_bike).getChildAt(1).performClick()
        TestEnv.idle()
        assertEquals(listOf(false, true), rows(plan).map { it.second })
        // Saving writes to the bike first; the server scheme is only checked after the activity
        // has finished.
        clickMenu(plan, R.id.action_save)
        assertTrue(TestEnv.idle(10_000) { plan.isFinishing })
        assertEquals(plan.getString(R.string.set_battery_plan_success), toast())
        assertEquals(Activity.RESULT_OK, shadowOf(plan).resultCode)
        // 36 V lithium: tenths of volt from and to, percent, km.
        assertArrayEquals(byteArrayOf(0, 0, 1, 64, 0, 0, 1, 64, 1, 104, 40, 20, 1, 104, 1, 194.toByte(), 100, 50), bike.batteryPlan)
        // Row 1 maps to scheme id 2 on the server; the next test shows row 0 maps to 1.
        assertTrue(TestEnv.idle(5_000) { server.bike("100000001").scheme == 2 })

        // Hands RESULT_OK back to the settings screen, as the system would when the plan screen
        // closes.
        shadowOf(settings).receiveResult(intent, Activity.RESULT_OK, null)
        // distinct() == listOf(2) holds only when the cached scopes are non-empty and every one
        // has scheme 2; a null or empty cache fails.
        assertTrue(TestEnv.idle(10_000) { CacheModel.getBatteryScope("100000001")?.map { it.schemeId }?.distinct() == listOf(2) })
    }

    // J35: nothing chosen asks for a plan; a WP-100 out of Bluetooth reach keeps its plan; a bike that is not a WP-100
    // saves on the server alone.
    @Test
    fun batteryPlanNeedsAChoiceAndTheBluetoothWriteOnTheWp100() {
        // Scheme 0 matches neither row, so the screen opens with nothing checked.
        server.bike("100000001").scheme = 0
        var plan = screen(BatteryPlanActivity::class.java, "100000001")
        assertTrue(TestEnv.idle(10_000) { rows(plan).size == 2 })
        assertEquals(listOf(false, false), rows(plan).map { it.second })
        // Saving with no choice only shows the hint toast; nothing is sent.
        clickMenu(plan, R.id.action_save)
        assertEquals(plan.getString(R.string.battery_plan_hint), toast())

        // Bike 100000001 was never registered or connected in this test, so the Bluetooth write
        // fails with the disconnected toast.
        plan.findViewById<RecyclerView>(R.id.rcv_bind_bike).getChildAt(0).performClick()
        clickMenu(plan, R.id.action_save)
        assertTrue(TestEnv.idle(10_000) { toast() == plan.getString(R.string.ble_disconnected) })
        // The server keeps scheme 0, so the server write is never reached after a failed Bluetooth
        // write.
        assertEquals(0, server.bike("100000001").scheme)
        assertTrue(!plan.isFinishing)

        // Bike 100000002 is seeded with scheme 2, so row 1 starts checked. Choosing row 0 saves
        // scheme 1 straight to the server.
        plan = screen(BatteryPlanActivity::class.java, "100000002")
        assertTrue(TestEnv.idle(10_000) { rows(plan) == listOf("48V lead-acid" to false, "36V lithium" to true) })
        plan.findViewById<RecyclerView>(R.id.rcv_bind_bike).getChildAt(0).performClick()
        clickMenu(plan, R.id.action_save)
        assertTrue(TestEnv.idle(10_000) { plan.isFinishing })
        assertEquals(1, server.bike("100000002").scheme)
    }

    /**
     * Order is silent mode, then speeding mute.
     */
    private fun silentSwitches(s: SilentSettingsActivity) = listOf(s.switch_silent_mode.isChecked, s.switch_speeding_mute.isChecked)

    /**
     * Order is speed, shift, then vibration alarm.
     */
    private fun alarmSwitches(a: AlarmSettingsActivity) =
            listOf(a.switch_speed_alarm.isChecked, a.switch_shift_alarm.isChecked, a.switch_vibration_alarm.isChecked)

    // J36 on a bike the server commands: each switch sends the opposite value and shows what the server then holds.
    @Test
    fun silentSettingsSwitchOnTheServer() {
        val switches = server.bike("100000001").switches
        // MUTE 1 shows silent mode on; speeding mute starts off from the seeded switches.
        switches["MUTE"] = 1
        val settings = settings("100000001")
        settings.ll_set_param.performClick()
        follow(SettingParamActivity::class.java).ll_silent_settings.performClick()
        val silent = follow(SilentSettingsActivity::class.java)
        assertTrue(TestEnv.idle(10_000) { silentSwitches(silent) == listOf(true, false) })

        // Each tap sends the opposite of the switch's state, and the test waits for the switch to
        // show the server's answer.
        silent.ll_silent_mode.performClick()
        assertTrue(TestEnv.idle(10_000) { silentSwitches(silent) == listOf(false, false) })
        silent.ll_speeding_mute.performClick()
        assertTrue(TestEnv.idle(10_000) { silentSwitches(silent) == listOf(false, true) })
        assertEquals(0, switches["MUTE"])
        // On the server, speeding mute is OSDMUTE, written directly: on becomes 1.
        assertEquals(1, switches["OSDMUTE"])
        // Only the current bike's switches change; bike 100000002 keeps OSDMUTE 0.
        assertEquals(0, server.bike("100000002").switches["OSDMUTE"])
    }

    // J37 on a bike the server commands: speed, shift and vibration alarms.
    @Test
    fun alarmSettingsSwitchOnTheServer() {
        val switches = server.bike("100000001").switches
        // WAS 0 leaves the shift alarm off, while the seeded speed and vibration alarms show on.
        switches["WAS"] = 0
        val alarm = screen(AlarmSettingsActivity::class.java, "100000001")
        assertTrue(TestEnv.idle(10_000) { alarmSwitches(alarm) == listOf(true, false, true) })

        alarm.ll_speed_alarm.performClick()
        assertTrue(TestEnv.idle(10_000) { alarmSwitches(alarm) == listOf(false, false, true) })
        alarm.ll_shift_alarm.performClick()
        assertTrue(TestEnv.idle(10_000) { alarmSwitches(alarm) == listOf(false, true, true) })
        alarm.ll_vibration_alarm.performClick()
        assertTrue(TestEnv.idle(10_000) { alarmSwitches(alarm) == listOf(false, true, false) })
        // Speed alarm off is stored as OSDSWITCH 0, shift alarm on as WAS 1, and vibration off as
        // VIBS 0.
        assertEquals(mapOf("OSDSWITCH" to 0, "WAS" to 1, "VIBS" to 0), switches.filterKeys { it in setOf("OSDSWITCH", "WAS", "VIBS") })
    }

    // J36/J37 on Bluetooth-only bikes: a WP-100 keeps the switches in its parameters (speed mute inverted in
    // OSDSWITCH, speed alarm in OSPEDS); another bike has none and shows the error.
    @Test
    fun bluetoothOnlyBikesSwitchThroughTheWp100ParametersOrFail() {
        // ble = 1 marks bike 100000001 as Bluetooth-only in the server's bind data.
        server.bike("100000001").ble = 1
        val bike = BikeRegistry.register("100000001", "5AB1B074E4E6BF12")
        // Seeded parameters: MUTE 0 shows silent mode off, and OSDSWITCH 1 shows speeding mute
        // off. OSPEDS 0 shows the speed alarm off, while WAS and VIBS at 1 show those alarms on.
        bike.params.putAll(mapOf("MUTE" to "0", "OSDSWITCH" to "1", "OSPEDS" to "0", "WAS" to "1", "VIBS" to "1"))
        // Loads the bind list with the Bluetooth-only flag and makes this bike current before the
        // service connects.
        bindInfo("100000001")
        connect()
        val silent = screen(SilentSettingsActivity::class.java, "100000001")
        // The screen reads parameters over Bluetooth behind a progress dialog, so the test waits
        // for every dialog to close.
        assertTrue(TestEnv.idle(10_000) { ShadowDialog.getShownDialogs().none { it.isShowing } })
        silent.ll_speeding_mute.performClick()
        assertTrue(TestEnv.idle(10_000) { silentSwitches(silent) == listOf(false, true) })
        // Turning speeding mute on writes OSDSWITCH 0, the inverse of the shown state, and leaves
        // MUTE at 0.
        assertEquals(listOf("0", "0"), listOf(bike.params["MUTE"], bike.params["OSDSWITCH"]))
        val alarm = screen(AlarmSettingsActivity::class.java, "100000001")
        assertTrue(TestEnv.idle(10_000) { alarmSwitches(alarm) == listOf(false, true, true) })
        alarm.ll_speed_alarm.performClick()
        assertTrue(TestEnv.idle(10_000) { alarmSwitches(alarm) == listOf(true, true, true) })
        // Turning the speed alarm on writes OSPEDS 1.
        assertEquals("1", bike.params["OSPEDS"])
        // The server's switches equal the snapshot, so no switch change reached the server.
        assertEquals(seeded[0].third, server.bike("100000001").switches)

        // Bike 100000002 has no registered Bluetooth parameters, so opening the silent screen ends
        // in the network error toast.
        screen(SilentSettingsActivity::class.java, "100000002")
        assertTrue(TestEnv.idle(10_000) { toast() != null })
        assertEquals(app.getString(R.string.network_error), toast())
    }

    /**
     * Sets only the listed fields, then confirms; fields not passed keep whatever text they
     * already had.
     */
    private fun fill(policy: PolicyActivity, vararg fields: Pair<TextView, String>) {
        fields.forEach { (field, text) -> field.text = text }
        policy.button_confirm.performClick()
        TestEnv.idle()
    }

    // J38: the bike has no policy yet; edit and confirm saves it on the server, the first save tells what it means,
    // and the screen opened again shows it.
    @Test
    fun policyIsEditedAndSaved() {
        val settings = settings("100000001")
        settings.ll_policy.performClick()
        val policy = follow(PolicyActivity::class.java)
        // Waits for the loading dialog to close; with no policy on the server the fields stay
        // empty.
        assertTrue(TestEnv.idle(10_000) { ShadowDialog.getShownDialogs().none { it.isShowing } })
        assertEquals("", policy.edit_name.text.toString())
        clickMenu(policy, R.id.action_edit)
        // The edit menu item enables the fields and shows the save area.
        assertTrue(policy.edit_name.isEnabled && policy.layout_save.isShown)
        fill(policy, policy.edit_name to "Li Lei", policy.edit_phone to "13800138000", policy.edit_id_card to "440300199001011234",
                policy.edit_master_address to "12 Keyuan Road", policy.edit_frame_no to "FR123", policy.edit_car_brand to "Urban",
                policy.edit_dynamo_no to "DM456", policy.edit_car_fee to "3000")
        assertTrue(TestEnv.idle(10_000) { toast() == policy.getString(R.string.driver_info_save_succ) })
        // The latest dialog after the first save is the notice about what the policy means.
        val notify = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(policy.getString(R.string.policy_notify), notify.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // After a save, the fields are disabled again until edit is chosen once more.
        assertTrue(!policy.edit_name.isEnabled)
        val saved = server.bike("100000001").policy!!
        // The car fee typed as text is stored as the number 3000.0.
        assertEquals(listOf("Li Lei", "13800138000", "FR123", 3000.0), listOf("ownerName", "ownerPhone", "frameNum", "carAmount").map { saved[it] })

        val again = screen(PolicyActivity::class.java, "100000001")
        assertTrue(TestEnv.idle(10_000) { again.edit_name.text.toString() == "Li Lei" })
        // The reloaded fee shows as "3000.0", the stored number turned back into text.
        assertEquals(listOf("DM456", "3000.0"), listOf(again.edit_dynamo_no, again.edit_car_fee).map { it.text.toString() })
        // A policy loaded: a save tells nothing more.
        clickMenu(again, R.id.action_edit)
        // Only the remark changes; the other fields keep the loaded values, so the checks pass.
        fill(again, again.edit_remark to "Second bike lock")
        assertTrue(TestEnv.idle(10_000) { server.bike("100000001").policy!!["remark"] == "Second bike lock" })
        // Any dialog still showing must be the first notice, so the second save showed no new one.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing && it !== notify })
    }

    // J38: the checks run in the code's order, and a price that is no number sends nothing.
    @Test
    fun policyChecksRunInOrder() {
        val policy = screen(PolicyActivity::class.java, "100000001")
        assertTrue(TestEnv.idle(10_000) { ShadowDialog.getShownDialogs().none { it.isShowing } })
        clickMenu(policy, R.id.action_edit)
        // With every field empty, the name check fires first.
        fill(policy)
        assertEquals(policy.getString(R.string.driver_info_name_nonnull), toast())
        fill(policy, policy.edit_name to "Li Lei")
        assertEquals(policy.getString(R.string.driver_info_driverTel_nonull), toast())
        // A five-digit phone passes the empty check but fails the phone rule.
        fill(policy, policy.edit_phone to "12345")
        assertEquals(policy.getString(R.string.phone_num_not_meet_the_rule), toast())
        fill(policy, policy.edit_phone to "13800138000")
        assertEquals(policy.getString(R.string.id_card_nonnull), toast())
        // The ID card, address, frame, brand and motor fields are now filled, leaving only the
        // fee, "cheap", which is not a number.
        fill(policy, policy.edit_id_card to "440300199001011234", policy.edit_master_address to "12 Keyuan Road",
                policy.edit_frame_no to "FR123", policy.edit_car_brand to "Urban", policy.edit_dynamo_no to "DM456", policy.edit_car_fee to "cheap")
        // Waits a fixed second, since there is no change to wait for when nothing is sent.
        TestEnv.idle(1_000)
        assertNull(server.bike("100000001").policy)
        // The latest toast is still the earlier ID card message, so the fee produced no other
        // message.
        assertEquals(policy.getString(R.string.id_card_nonnull), toast())
    }
}
