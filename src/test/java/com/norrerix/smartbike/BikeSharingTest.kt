/*
 * Robolectric tests for binding bikes, the bike lists, unbinding, sharing a bike with other users,
 * bike info, nickname and photo, run against TestEnv's in-process server. The constructor copies
 * the server's bindings and four detail fields of each bike; tearDown puts them back, drops bikes
 * added during a test and clears the shared user's password. open, follow and returnResult stand
 * in for the system's activity start and result delivery, and controllers are recorded for
 * teardown. assertToast and assertRows wait for the expected state, then assert it so a miss
 * reports the difference. Blocks synchronized on the server keep it from answering while the UI
 * acts.
 */
package com.norrerix.smartbike

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.norrerix.smartbike.activity.BikeImageActivity
import com.norrerix.smartbike.activity.BikeInfoActivity
import com.norrerix.smartbike.activity.BindBikeActivity
import com.norrerix.smartbike.activity.BindBikeListActivity
import com.norrerix.smartbike.activity.BindChildActivity
import com.norrerix.smartbike.activity.BindManagerActivity
import com.norrerix.smartbike.activity.MainActivity
import com.norrerix.smartbike.activity.ModifyNicknameActivity
import com.norrerix.smartbike.activity.ScanActivity
import com.norrerix.smartbike.activity.SelectBikeActivity
import com.norrerix.smartbike.activity.SettingsActivity
import com.norrerix.smartbike.bean.BindInfo
import com.norrerix.smartbike.mvp.model.BindInfoModel
import com.norrerix.smartbike.utils.gson
import kotlinx.android.synthetic.main.activity_bike_info.*
import kotlinx.android.synthetic.main.activity_bind_bike.*
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.SBike
import server.SBinding
import java.io.File

/** Bikes and sharing: bind (J12), my bikes (J13), unbind (J14), manage users (J15), bike info (J16), bike photo (J17). */
@RunWith(RobolectricTestRunner::class)
class BikeSharingTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val server get() = TestEnv.server
    /**
     * Second account, used as a shared user; tests that sign in with it give it a password, which
     * tearDown removes.
     */
    private val shared = "13900139000"
    private val activities = mutableListOf<ActivityController<out Activity>>()
    /**
     * Each binding is copied into a new SBinding, so changes to live bindings (nickname, master
     * flag) leave the snapshot unchanged.
     */
    private val bindings = server.bindings.map { SBinding(it.boundId, it.userId, it.machineId, it.isMaster, it.nickName, it.createTime) }
    /**
     * Brand, color, SIM number and image id per bike, by position, matching the assignments in
     * tearDown.
     */
    private val details = server.bikes.map { listOf(it.carBrand, it.carColor, it.simNo, it.imageId) }

    @Before
    fun setUp() {
        // Signs out first, so each test signs in with the account it needs.
        TestEnv.signOut()
        // CAMERA is included for the scan screen used when binding.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA)
    }

    @After
    fun tearDown() {
        activities.reversed().filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        TestEnv.idle(500)
        TestEnv.signOut()
        // The !! fails the teardown if the shared account is missing from the server.
        server.user(shared)!!.password = null
        // Holding the server's lock keeps it from answering a request while its lists are being
        // reset.
        synchronized(server) {
            server.bindings.clear()
            server.bindings.addAll(bindings)
            // Bikes appended during a test sit past the snapshot's size; clearing that sublist
            // removes them before the remaining bikes are restored by position.
            server.bikes.subList(details.size, server.bikes.size).clear()
            server.bikes.zip(details).forEach { (b, d) -> b.carBrand = d[0]; b.carColor = d[1]; b.simNo = d[2]; b.imageId = d[3] }
        }
    }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
            Robolectric.buildActivity(cls, intent).also { activities += it }.setup().get()

    /** The next activity the app starts, as the system would open it. */
    private fun <T : Activity> follow(cls: Class<T>): T {
        // Idles first, so a start posted by a click is in the queue before it is read.
        TestEnv.idle()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return open(cls, intent)
    }

    /** Hands the finished [child]'s result back to [parent], as the system does. */
    private fun returnResult(parent: Activity, child: Activity) {
        assertTrue(TestEnv.idle(10_000) { child.isFinishing })
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        TestEnv.idle()
    }

    /**
     * Builds a BindInfo from JSON with the app's gson: user 101 as master of the given bike, with
     * the given nickname.
     */
    private fun withBike(cls: Class<out Activity>, machineId: Int, machineNo: String, nickName: String) = Intent(app, cls).putExtra("EXTRA_BIND_INFO",
            gson.fromJson("""{"machineId":$machineId,"machineNo":"$machineNo","userId":101,"isMaster":1,"nickName":"$nickName"}""", BindInfo::class.java))

    private fun assertToast(text: String) {
        // The wait's result is ignored; the assertion that follows reports the actual text if it
        // never matched.
        TestEnv.idle(10_000) { ShadowToast.getTextOfLatestToast() == text }
        assertEquals(text, ShadowToast.getTextOfLatestToast())
        // Reset, so the next check cannot pass on this toast again.
        ShadowToast.reset()
    }

    /**
     * Compares the text in view id of every laid-out row; with no rows given it passes only when
     * the list is empty.
     */
    private fun assertRows(list: RecyclerView, id: Int, vararg rows: String) {
        fun shown() = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }
        TestEnv.idle(10_000) { shown() == rows.toList() }
        assertEquals(rows.toList(), shown())
    }

    private fun View.click(id: Int) = findViewById<View>(id).performClick()

    /** Presses OK on the confirm dialog that shows [message]. */
    private fun confirm(message: String) {
        TestEnv.idle()
        // Takes the last showing AlertDialog, checks its message, then presses its positive
        // button.
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last { it.isShowing }
        assertEquals(message, dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** Types [value] into the bottom-sheet edit dialog that a row of [screen] opened and confirms it. */
    private fun editDialog(screen: BikeInfoActivity, value: String): View {
        TestEnv.idle()
        val view = screen.supportFragmentManager.findFragmentByTag("EditDialogFragment")!!.view!!
        view.findViewById<EditText>(R.id.edit_value).setText(value)
        view.click(R.id.text_confirm)
        return view
    }

    // J12: from the Me tab, a scanned bike number is bound as master and the bike joins the Me tab's list.
    @Test
    fun scannedBikeIsBoundAndJoinsTheMeTabList() {
        TestEnv.signIn()
        Glob.curMachineNo = "100000001"
        val main = open(MainActivity::class.java)
        main.rb_me.performClick()
        val list = main.findViewById<RecyclerView>(R.id.rcv_bind_bike)
        assertRows(list, R.id.text_machine, "Blue WP(100000001)", "City bike(100000002)")
        main.findViewById<View>(R.id.ll_my_bike).performClick()
        val bind = follow(BindBikeActivity::class.java)
        bind.iv_scan.performClick()
        // The number the scan screen will report, set before that screen opens.
        QRCodeView.textInFront = "100000003"
        val scan = follow(ScanActivity::class.java)
        // The scan result fills the number field of the bind screen.
        returnResult(bind, scan)
        assertEquals("100000003", bind.edit_machine_no.text.toString())
        bind.btn_bind_bike.performClick()
        assertToast(bind.getString(R.string.bind_success))
        assertTrue(server.bindings.any { it.userId == 101 && it.machineId == 3 && it.isMaster == 1 })
        // Passing the bind screen's result back to MainActivity reloads the Me tab's list.
        returnResult(main, bind)
        // The new bike has no nickname, so its row shows the number alone.
        assertRows(list, R.id.text_machine, "Blue WP(100000001)", "City bike(100000002)", "100000003")
    }

    // J12's checks: an empty number is refused on the screen; an unknown or already mastered bike gets the server's message.
    @Test
    fun bindRefusesEmptyUnknownAndMasteredNumbers() {
        TestEnv.signIn()
        val bind = open(BindBikeActivity::class.java)
        // A blank number is refused on the screen; the other two refusals carry the server's text.
        for ((number, message) in listOf(" " to bind.getString(R.string.machine_no_nonnull),
                "123" to "Unknown bike number", "100000001" to "This bike is already bound")) {
            bind.edit_machine_no.setText(number)
            bind.btn_bind_bike.performClick()
            assertToast(message)
        }
        assertFalse(bind.isFinishing)
        // The binding count is unchanged, so no refused number reached the server.
        assertEquals(bindings.size, server.bindings.size)
    }

    // J13: the Me tab, BindBikeListActivity and SelectBikeActivity list the bound bikes; the one chosen becomes current.
    // On the Me tab every bike has a row, also when the list is taller than the screen.
    @Test
    fun bikeListsShowTheBikesAndTheChoiceBecomesCurrent() {
        // Six more numbers, 100000004 to 100000009, so the Me list has eight bikes.
        val more = (4..9).map { "10000000$it" }
        synchronized(server) {
            more.forEachIndexed { i, no ->
                server.bikes.add(SBike(machineId = 4 + i, machineNo = no))
                server.bindings.add(SBinding(100 + i, 101, 4 + i, 1, "Bike $no", "2023-05-04 09:00:00"))
            }
        }
        TestEnv.signIn()
        Glob.curMachineNo = "100000001"
        val main = open(MainActivity::class.java)
        val head = main.findViewById<TextView>(R.id.text_machine_no)
        assertTrue(TestEnv.idle(10_000) { head.text.toString() == "s/n:100000001" })
        main.rb_me.performClick()
        val meList = main.findViewById<RecyclerView>(R.id.rcv_bind_bike)
        assertRows(meList, R.id.text_machine, "Blue WP(100000001)", "City bike(100000002)", *more.map { "Bike $it($it)" }.toTypedArray())
        // The list is taller than the window, and every row is still laid out, so childCount
        // covers all eight bikes.
        assertTrue(meList.height > main.window.decorView.height)
        synchronized(server) { server.bindings.removeAll { it.machineId >= 4 } }
        // Reloads the bind info without reopening anything, so the Me list must follow the model's
        // new data.
        BindInfoModel.getBindInfoNow().subscribe({}, {})
        assertRows(meList, R.id.text_machine, "Blue WP(100000001)", "City bike(100000002)")
        // Row 1 is bike 100000002; the header follows the new current bike.
        meList.getChildAt(1).performClick()
        assertEquals("100000002", Glob.curMachineNo)
        assertTrue(TestEnv.idle(10_000) { head.text.toString() == "s/n:100000002" })

        val listScreen = open(BindBikeListActivity::class.java)
        val list = listScreen.findViewById<RecyclerView>(R.id.rcv_bind_bike)
        assertRows(list, R.id.text_machine, "Blue WP(100000001)", "City bike(100000002)")
        list.getChildAt(0).performClick()
        // Closes the list screen before checking the current bike.
        activities.last().pause().stop().destroy()
        assertEquals("100000001", Glob.curMachineNo)

        val select = open(SelectBikeActivity::class.java)
        val choices = select.findViewById<RecyclerView>(R.id.rcv_bind_bike)
        // The select screen shows nicknames without numbers.
        assertRows(choices, R.id.text_machine, "Blue WP", "City bike")
        choices.getChildAt(1).performClick()
        // The choice becomes current only with the confirm menu item, which also closes the
        // screen.
        shadowOf(select).clickMenuItem(R.id.action_confirm)
        assertTrue(select.isFinishing)
        assertEquals("100000002", Glob.curMachineNo)
    }

    // J14: a shared user confirms the unbind dialog and the bike leaves the list.
    @Test
    fun sharedUserUnbindsABike() {
        // User 102 shares bike 1 as a non-master, under its own nickname.
        server.bindings += SBinding(900, 102, 1, 0, "Family bike", "2024-01-01 10:00:00")
        server.user(shared)!!.password = "secret456"
        TestEnv.signIn(shared, "secret456")
        val screen = open(BindBikeListActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.rcv_bind_bike)
        // The shared user sees only the shared bike, under the nickname of their own binding.
        assertRows(list, R.id.text_machine, "Family bike(100000001)")
        // Only a master sees the manage-users action.
        assertFalse(list.getChildAt(0).findViewById<View>(R.id.text_manager).isShown)
        list.getChildAt(0).click(R.id.text_unbind)
        // The confirm message names the bike by this user's nickname.
        confirm(screen.getString(R.string.check_unbind, "Family bike"))
        assertRows(list, R.id.text_machine)
        assertTrue(server.bindings.none { it.userId == 102 })
        // Removing the shared user's binding leaves the master's binding for the same bike in
        // place.
        assertTrue(server.bindings.any { it.userId == 101 && it.machineId == 1 })
    }

    // J15: the master adds a user by account, hands the master role over, then removes their own binding.
    @Test
    fun masterAddsAUserTransfersTheMasterRoleAndLeaves() {
        TestEnv.signIn()
        val listScreen = open(BindBikeListActivity::class.java)
        val list = listScreen.findViewById<RecyclerView>(R.id.rcv_bind_bike)
        assertRows(list, R.id.text_machine, "Blue WP(100000001)", "City bike(100000002)")
        list.getChildAt(0).click(R.id.text_manager)
        // On a phone the toolbar's menu is made as the screen shows, before the users' list comes back: the
        // stand-in holds its answers until then.
        val manager = synchronized(server) { follow(BindManagerActivity::class.java) }
        val users = manager.findViewById<RecyclerView>(R.id.rcv_bind_bike)
        // The manager screen's title is the bike number.
        assertEquals("100000001", manager.findViewById<TextView>(R.id.toolbar_title).text.toString())
        // At first only the master's own account is listed.
        assertRows(users, R.id.text_account, TestEnv.PHONE)

        shadowOf(manager).clickMenuItem(R.id.action_bind)
        val child = follow(BindChildActivity::class.java)
        child.findViewById<EditText>(R.id.edit_account).setText(shared)
        child.findViewById<View>(R.id.btn_bind_bike).performClick()
        assertToast(child.getString(R.string.bind_success))
        // The add-user screen's result makes the manager reload its user list.
        returnResult(manager, child)
        assertRows(users, R.id.text_account, TestEnv.PHONE, shared)
        // The master's own row offers no unbind.
        assertFalse(users.getChildAt(0).findViewById<View>(R.id.text_unbind).isShown)

        users.getChildAt(1).click(R.id.text_transfer)
        confirm(manager.getString(R.string.manager_check_transfer, "100000001", shared))
        assertToast(manager.getString(R.string.transfer_success))
        // After the transfer, the new master is listed first.
        assertRows(users, R.id.text_account, shared, TestEnv.PHONE)
        assertEquals(setOf(102 to 1, 101 to 0), server.bindings.filter { it.machineId == 1 }.map { it.userId to it.isMaster }.toSet())

        // Row 1 is now the former master, who removes their own binding.
        users.getChildAt(1).click(R.id.text_unbind)
        confirm(manager.getString(R.string.manager_check_unbind, TestEnv.PHONE, "100000001"))
        assertToast(manager.getString(R.string.unbind_success))
        assertEquals(listOf(102), server.bindings.filter { it.machineId == 1 }.map { it.userId })
        // The manager's result reloads the bike list, and bike 1 is gone for user 101.
        returnResult(listScreen, manager)
        assertRows(list, R.id.text_machine, "City bike(100000002)")
    }

    // J15's checks: an empty account is refused on the screen, an unknown one by the server.
    @Test
    fun addingAUserRefusesEmptyAndUnknownAccounts() {
        TestEnv.signIn()
        val child = open(BindChildActivity::class.java, withBike(BindChildActivity::class.java, 1, "100000001", "Blue WP"))
        for ((account, message) in listOf(" " to child.getString(R.string.account_can_not_be_empty), "13700137000" to "The account does not exist")) {
            child.findViewById<EditText>(R.id.edit_account).setText(account)
            child.findViewById<View>(R.id.btn_bind_bike).performClick()
            assertToast(message)
        }
        assertFalse(child.isFinishing)
        // The binding count is unchanged, so neither refused account reached the server.
        assertEquals(bindings.size, server.bindings.size)
    }

    // J16: bike settings open the bike info; a brand edit is saved with the other details kept, an empty nickname is
    // refused, and a new nickname is saved; each reloads on the screen.
    @Test
    fun bikeInfoEditsAreSavedAndReloaded() {
        TestEnv.signIn()
        val settings = open(SettingsActivity::class.java, withBike(SettingsActivity::class.java, 1, "100000001", "Blue WP"))
        settings.findViewById<View>(R.id.layout_bike_info).performClick()
        val info = follow(BikeInfoActivity::class.java)
        // Order is nickname, brand, color, then SIM number.
        fun shown() = listOf(info.edit_set_nickname, info.edit_bike_brand, info.edit_bike_color, info.edit_terminal_sim).map { it.text.toString() }
        assertTrue(TestEnv.idle(10_000) { shown() == listOf("Blue WP", "Urban", "Black", "1440000000001") })

        info.ll_bike_brand.performClick()
        editDialog(info, "Metro")
        assertTrue(TestEnv.idle(10_000) { shown() == listOf("Blue WP", "Metro", "Black", "1440000000001") })
        // Saving one field sends the other details unchanged, so color and SIM number stay on the
        // server.
        with(server.bike("100000001")) { assertEquals(listOf("Metro", "Black", "1440000000001"), listOf(carBrand, carColor, simNo)) }

        info.ll_set_nickname.performClick()
        val dialog = editDialog(info, "")
        assertToast(info.getString(R.string.nickname_nonnull))
        // A refused value leaves the dialog open for another try.
        assertTrue(dialog.isShown)
        dialog.findViewById<EditText>(R.id.edit_value).setText("Red WP")
        dialog.click(R.id.text_confirm)
        assertTrue(TestEnv.idle(10_000) { shown()[0] == "Red WP" })
        // The nickname belongs to user 101's binding, not to the bike itself.
        assertEquals("Red WP", server.bindings.first { it.userId == 101 && it.machineId == 1 }.nickName)
    }

    // J16 variant: ModifyNicknameActivity refuses a blank nickname and saves a trimmed one.
    @Test
    fun modifyNicknameSavesTheTrimmedName() {
        TestEnv.signIn()
        val screen = open(ModifyNicknameActivity::class.java, withBike(ModifyNicknameActivity::class.java, 2, "100000002", "City bike"))
        val edit = screen.findViewById<EditText>(R.id.edit_nickname)
        assertEquals("City bike", edit.text.toString())
        // Spaces alone count as empty.
        edit.setText("   ")
        screen.findViewById<View>(R.id.btn_modify).performClick()
        assertToast(screen.getString(R.string.nickname_nonnull))
        // Surrounding spaces are trimmed before saving.
        edit.setText(" Commuter ")
        screen.findViewById<View>(R.id.btn_modify).performClick()
        assertToast(screen.getString(R.string.modify_success))
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("Commuter", server.bindings.first { it.userId == 101 && it.machineId == 2 }.nickName)

        // Left before the answer, the closed screen reports nothing.
        val left = open(ModifyNicknameActivity::class.java, withBike(ModifyNicknameActivity::class.java, 2, "100000002", "Commuter"))
        left.findViewById<EditText>(R.id.edit_nickname).setText("Tourer")
        // The lock holds the server's answer until the screen is destroyed, so the answer arrives
        // after it has closed.
        synchronized(server) {
            left.findViewById<View>(R.id.btn_modify).performClick()
            activities.last().pause().stop().destroy()
        }
        TestEnv.idle(2_000)
        // assertToast reset the toast record earlier, so null means the closed screen showed
        // nothing at all.
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }

    // J17: a picked photo is uploaded for the bike; the photo screen and the bike settings load it from the stand-in.
    @Test
    fun pickedBikePhotoIsUploadedAndShown() {
        TestEnv.signIn()
        val settings = open(SettingsActivity::class.java, withBike(SettingsActivity::class.java, 2, "100000002", "City bike"))
        val settingsImage = settings.findViewById<ImageView>(R.id.iv_image)
        // While the settings reload the photo the view has no drawable for a moment: not loaded yet.
        fun default() = settingsImage.drawable?.let { shadowOf(it).createdFromResId == R.drawable.icon_default_bike_photo } ?: true
        assertEquals(R.drawable.icon_default_bike_photo, shadowOf(settingsImage.drawable).createdFromResId)
        settingsImage.performClick()
        val photo = follow(BikeImageActivity::class.java)
        val empty = photo.findViewById<View>(R.id.ll_empty)
        TestEnv.idle(1000)
        // With no image on the server, the photo screen shows its empty state.
        assertTrue(empty.isShown)

        photo.findViewById<View>(R.id.btn_modify).performClick()
        // The pick request is consumed here, and its intent is reused to deliver the result.
        val pick = shadowOf(photo).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        // The picked file's content is an image the server already holds, which lets the upload be
        // checked byte for byte.
        val png = server.images.getValue("bike1")
        val file = File(app.cacheDir, "picked.png").apply { writeBytes(png) }
        // Returns a file URI, as a picker would.
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        assertTrue(TestEnv.idle(10_000) { server.bike("100000002").imageId != null })
        // The server stores exactly the bytes read from the picked file.
        assertArrayEquals(png, server.images[server.bike("100000002").imageId])
        assertTrue(TestEnv.idle(10_000) { !empty.isShown && photo.findViewById<ImageView>(R.id.iv_image).drawable != null })
        // The settings screen has left its default picture as well.
        assertTrue(TestEnv.idle(10_000) { !default() })
        assertTrue("machineImage/getImage.do" in server.requests)
    }
}
