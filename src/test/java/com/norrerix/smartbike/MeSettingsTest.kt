/*
 * Drives the Me tab and the settings screens under Robolectric against TestEnv.server. Each test
 * signs in through TestEnv, opens screens through open or main, clicks views, and then waits with
 * TestEnv.idle until the UI or the server's recorded state changes. Every controller built here
 * goes into activities so that tearDown can destroy the ones still alive, newest first. tearDown
 * then restores both users, the feature switches and the server's version, so each test starts
 * from the same data. follow and pick act as the system: follow opens the next started activity
 * with its own intent, and pick answers a content request with a freshly written PNG.
 */
package com.norrerix.smartbike

import android.app.Activity
import android.app.DownloadManager
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Environment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.Switch
import android.widget.TextView
import com.norrerix.smartbike.activity.AboutActivity
import com.norrerix.smartbike.activity.InputAccountActivity
import com.norrerix.smartbike.activity.MainActivity
import com.norrerix.smartbike.activity.ModifyPasswordActivity
import com.norrerix.smartbike.activity.PasswordLoginActivity
import com.norrerix.smartbike.activity.UserImageActivity
import com.norrerix.smartbike.activity.UserInfoActivity
import com.norrerix.smartbike.activity.UserSettingsActivity
import com.norrerix.smartbike.activity.WebActivity
import com.norrerix.smartbike.bean.AccountFlags
import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.dialog.UpdateInfoDialogFragment
import com.norrerix.smartbike.mvp.model.AccountModel
import com.norrerix.smartbike.mvp.model.AuthCodeModel
import com.norrerix.smartbike.mvp.model.FunSettingModel
import com.norrerix.smartbike.mvp.model.PushModel
import com.norrerix.smartbike.mvp.model.UserSettingsModel
import com.norrerix.smartbike.utils.gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Files
import java.time.Duration
import javax.imageio.ImageIO

/** The Me tab and the app's settings: profile, avatar, password, logout, user settings, shop, about and update. */
@RunWith(RobolectricTestRunner::class)
class MeSettingsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Holds every controller built through open or by hand in a test, so tearDown can pause, stop
     * and destroy those still alive.
     */
    private val activities = mutableListOf<ActivityController<out Activity>>()
    /**
     * The user is looked up anew on each access, so every read sees the server's current record,
     * and the !! fails a test at once if the user is missing.
     */
    private val rider get() = TestEnv.server.user(TestEnv.PHONE)!!
    /**
     * The second account's password is set back to null in tearDown, so tests that log in as it
     * must give it a password first.
     */
    private val second get() = TestEnv.server.user("13900139000")!!

    @Before
    fun setUp() {
        // Each test starts signed out, with version auto-check off; only the forced-update test
        // switches it back on before building MainActivity.
        TestEnv.signOut()
        Glob.autoCheckVersion = false
    }

    @After
    fun tearDown() {
        // The newest controllers are closed first, and those a test already destroyed (the
        // settings screen in the feature-switch test) are skipped, so no controller is destroyed
        // twice.
        activities.reversed().filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        // Lets work posted by the destroyed screens run before any state is reset.
        TestEnv.idle(500)
        // The feature switches can only be restored while signed in, and the feature-switch test
        // turns both of them off.
        if (AccountModel.isLogin) {
            FunSettingModel.setFunEnable("SADDLELOCK", true)
            UserSettingsModel.showLeaderBoard = true
        }
        TestEnv.signOut()
        // Resets every rider field the tests change: the profile tests rename and re-image the
        // rider, the password test changes the password, and the switch tests fill appPush and
        // switches.
        rider.apply { name = "Rider"; userImageId = "avatar101"; password = TestEnv.PASSWORD; appPush.clear(); switches.clear() }
        second.password = null
        // Puts the server back at version 10500 with f = 0, which AboutActivity reports as newest;
        // the update tests raise v, and one of them sets f.
        TestEnv.server.version.apply { v = 10500; f = 0 }
    }

    /**
     * Builds the activity, records its controller for tearDown, and runs it through create, start
     * and resume with setup before returning the instance.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
            Robolectric.buildActivity(cls, intent).also { activities += it }.setup().get()

    /** The next activity the app starts, as the system would open it. */
    private fun <T : Activity> follow(cls: Class<T>): T {
        // Idles for up to 10 seconds until the app starts something, then pops that intent, checks
        // that it targets cls, and opens cls with the same intent so its extras arrive.
        TestEnv.idle(10_000) { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return open(cls, intent)
    }

    /**
     * Ends the wait on any toast; within a test the latest toast may be an earlier one, so callers
     * use this only where no earlier toast was shown.
     */
    private fun toast(): String? {
        TestEnv.idle(10_000) { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    /** The user picks a new PNG in the system picker that [activity] opened. */
    private fun pick(activity: Activity): ByteArray {
        // Consumes the activity's latest startActivityForResult request and checks that it is a
        // GET_CONTENT picker.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        val file = File(app.cacheDir, "picked.png")
        // A new 3 by 2 RGB PNG is written on every call, and its bytes are returned so the test
        // can compare them with what the server stored.
        ImageIO.write(BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", file)
        // Replies to the same request intent with RESULT_OK and the file's Uri as data, as a
        // picker would.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        return file.readBytes()
    }

    private fun Activity.view(id: Int): View = findViewById(id)
    private fun Activity.text(id: Int) = findViewById<TextView>(id)
    private fun Activity.switch(id: Int) = findViewById<Switch>(id)

    private fun main(): MainActivity = open(MainActivity::class.java, Intent(app, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))

    // J08: the Me head's avatar opens the profile; a new nickname and a picked image are saved, and the head shows them.
    @Test
    fun profileSavesNicknameAndPickedImageAndTheMeHeadShowsThem() {
        TestEnv.signIn()
        val main = main()
        TestEnv.idle()
        // Starting MainActivity may launch other screens; draining them here means follow sees
        // only the one the avatar click starts.
        while (shadowOf(app).nextStartedActivity != null) Unit
        main.view(R.id.iv_user_image).performClick()
        val info = follow(UserInfoActivity::class.java)
        // The edit happens only after the profile has loaded the server's name, so the new text is
        // not replaced by the loaded one.
        assertTrue(TestEnv.idle(10_000) { info.text(R.id.edit_nickname).text.toString() == "Rider" })
        // Skip is hidden for a user who already has a name; in the no-name test below it is shown.
        assertFalse(info.view(R.id.text_skip).isShown)
        info.text(R.id.edit_nickname).text = "Night Rider"
        info.view(R.id.image_profile_photo).performClick()
        val bytes = pick(info)
        // Success is checked on both sides: the toast and a finish with RESULT_OK in the app, and
        // the name and the stored image bytes on the server.
        info.view(R.id.btn_submit).performClick()
        assertEquals(app.getString(R.string.submit_success), toast())
        assertTrue(info.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(info).resultCode)
        assertEquals("Night Rider", rider.name)
        assertTrue(bytes.contentEquals(TestEnv.server.images[rider.userImageId]))
        // The Me head updates without being reopened, and the new image id appearing in
        // imagesServed shows that the app fetched the image back from the server.
        assertTrue(TestEnv.idle(10_000) { main.text(R.id.text_account).text.toString() == "Night Rider" })
        assertTrue(TestEnv.idle(10_000) { rider.userImageId in TestEnv.server.imagesServed })
    }

    // J08 rules: a login with no name opens the profile by itself, with skip; the image and the nickname are required.
    @Test
    fun loginWithoutNameOpensProfileWhichRequiresImageAndNickname() {
        // Giving second a password lets it log in, and its null name is what makes the app open
        // the profile by itself.
        second.password = "second-pass"
        // The main screen is built first so that the intent the login starts can be delivered to
        // it through newIntent.
        val main = Robolectric.buildActivity(MainActivity::class.java).also { activities += it }.setup()
        TestEnv.idle()
        while (shadowOf(app).nextStartedActivity != null) Unit
        // The login screen gets second's phone, country code 86, and flags parsed from JSON with
        // psdFlag and authCodeFlag both true.
        val login = open(PasswordLoginActivity::class.java, PasswordLoginActivity.getIntent(app, second.phone!!, "86", null,
                gson.fromJson("""{"psdFlag":true,"authCodeFlag":true}""", AccountFlags::class.java)))
        login.text(R.id.edit_password).text = "second-pass"
        login.view(R.id.btn_login).performClick()
        TestEnv.idle(10_000) { shadowOf(app).peekNextStartedActivity() != null }
        // The existing MainActivity receives the post-login intent and then starts the profile
        // screen, because the user has no name.
        main.newIntent(shadowOf(app).nextStartedActivity)
        val info = follow(UserInfoActivity::class.java)
        TestEnv.idle(1000)
        assertTrue(info.view(R.id.text_skip).isShown)
        // Submit checks the image before the nickname: with neither set it asks for a photo, and
        // with only the image picked it asks for the nickname.
        info.view(R.id.btn_submit).performClick()
        // The toast is read at once without waiting, because the check runs on the click itself.
        assertEquals(app.getString(R.string.select_profile_photo_hint), ShadowToast.getTextOfLatestToast())
        info.view(R.id.image_profile_photo).performClick()
        pick(info)
        info.view(R.id.btn_submit).performClick()
        assertEquals(app.getString(R.string.nickname_nonnull), ShadowToast.getTextOfLatestToast())
        // Neither failed submit reached the server, so second's name is still null.
        assertNull(second.name)
        // Skip closes the screen even though nothing was saved.
        info.view(R.id.text_skip).performClick()
        assertTrue(info.isFinishing)
    }

    // J09: the avatar screen shows the current image, uploads a picked one and shows that.
    @Test
    fun avatarScreenUploadsPickedImageAndShowsIt() {
        TestEnv.signIn()
        val a = open(UserImageActivity::class.java)
        // ll_empty disappears once the current image has loaded.
        assertTrue(TestEnv.idle(10_000) { !a.view(R.id.ll_empty).isShown })
        a.view(R.id.btn_modify).performClick()
        val bytes = pick(a)
        // The upload starts straight from the picker result, with no submit; the server stores the
        // image under a new id, so the wait ends when the rider's id changes.
        assertTrue(TestEnv.idle(10_000) { rider.userImageId != "avatar101" })
        assertTrue(bytes.contentEquals(TestEnv.server.images[rider.userImageId]))
        assertTrue(TestEnv.idle(10_000) { rider.userImageId in TestEnv.server.imagesServed })
    }

    // J07: settings → change password with a code sent to the phone; the new password logs in, the old one not.
    @Test
    fun passwordIsChangedWithACodeSentToThePhone() {
        TestEnv.signIn()
        // Removes any earlier code so the wait below only ends on a newly sent one.
        TestEnv.server.codes.remove(TestEnv.PHONE)
        // Clears the app's stored send time for this phone and moves the clock a minute on, so an
        // earlier send does not hold back this one.
        AuthCodeModel.cleanPhoneAuthCodeSendTime(TestEnv.PHONE, "86", 12)
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1))
        open(UserSettingsActivity::class.java).view(R.id.layout_modify_password).performClick()
        val a = follow(ModifyPasswordActivity::class.java)
        // ll_phone appears once the account's contact details have loaded; the phone is shown with
        // its +86 prefix next to the email.
        assertTrue(TestEnv.idle(10_000) { a.view(R.id.ll_phone).isShown })
        assertEquals("+86 ${TestEnv.PHONE}", a.text(R.id.text_phone).text.toString())
        assertEquals("rider@example.com", a.text(R.id.text_email).text.toString())
        a.view(R.id.btn_send_to_phone).performClick()
        assertTrue(TestEnv.idle(10_000) { TestEnv.server.codes[TestEnv.PHONE] != null })
        // The code the server recorded is typed in, as the user would type it from the message.
        a.text(R.id.edit_serial_number).text = TestEnv.server.codes[TestEnv.PHONE]
        a.view(R.id.btn_next_step).performClick()
        a.text(R.id.edit_new_password).text = "changed-1"
        a.text(R.id.edit_confirm_password).text = "changed-1"
        a.view(R.id.btn_confirm).performClick()
        assertEquals(app.getString(R.string.modify_password_success), toast())
        assertTrue(a.isFinishing)
        TestEnv.signOut()
        // TestEnv.signIn with its default password now throws, because that password is no longer
        // valid.
        assertTrue(runCatching { TestEnv.signIn() }.isFailure)
        TestEnv.signIn(TestEnv.PHONE, "changed-1")
        // The server maps the new token to 101, the value expected for the rider.
        assertEquals(101, TestEnv.server.tokens[AccountModel.token])
    }

    // J10: logout from the Me tab, confirmed, removes the push registration, clears the token and shows the login.
    @Test
    fun logoutRemovesPushRegistrationAndClearsToken() {
        TestEnv.signIn()
        // The client id must reach the server before logout, or the later check that it is gone
        // would prove nothing.
        val clientId = PushModel.clientId!!
        assertTrue(TestEnv.idle(10_000) { clientId in rider.pushIds })
        val main = main()
        main.view(R.id.ll_logout).performClick()
        // Takes the newest AlertDialog that is still showing, which is the sign-out confirmation.
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last { it.isShowing }
        assertEquals(app.getString(R.string.check_sign_out), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestEnv.idle()
        assertNull(AccountModel.token)
        assertTrue(TestEnv.idle(10_000) { clientId !in rider.pushIds })
        // After logout the app lands on InputAccountActivity, the first login step.
        assertTrue(follow(InputAccountActivity::class.java).view(R.id.btn_next).isShown)
    }

    // J42, J43: the platform-alarm and charge-notification switches show and change the server's switches.
    @Test
    fun alarmPushAndChargeNotificationSwitchesFollowTheServer() {
        TestEnv.signIn()
        // Index 3 is set to 1 on the server before the screen opens, so the charge-notification
        // switch must load as checked.
        rider.switches[3] = 1
        val a = open(UserSettingsActivity::class.java)
        assertTrue(TestEnv.idle(10_000) { a.switch(R.id.switch_charge_state_notification).isChecked })
        // With appPush empty after tearDown's clear, the platform alarm shows as on.
        assertTrue(a.switch(R.id.switch_platform_alarm).isChecked)
        a.view(R.id.layout_platform_alarm).performClick()
        assertTrue(TestEnv.idle(10_000) { !a.switch(R.id.switch_platform_alarm).isChecked })
        // Turning the alarm off stores false under key 1 in appPush, while the charge notification
        // writes 0 at index 3 of switches.
        assertEquals(false, rider.appPush[1])
        a.view(R.id.layout_charge_state_notification).performClick()
        assertTrue(TestEnv.idle(10_000) { !a.switch(R.id.switch_charge_state_notification).isChecked })
        assertEquals(0, rider.switches[3])
    }

    // J44: switching off the saddle lock and the leaderboard hides the home's saddle button and leaderboard card.
    @Test
    fun featureSwitchesHideSaddleButtonAndLeaderboardCard() {
        TestEnv.signIn()
        // A current bike is set so that the home screen has a bike for its saddle-lock button.
        Glob.curMachineNo = "100000001"
        val main = main()
        val cards = main.findViewById<RecyclerView>(R.id.rcv_item).adapter!!
        // The leaderboard counts as present when any card's view type equals the leaderboard
        // layout id.
        fun leaderboard() = (0 until cards.itemCount).any { cards.getItemViewType(it) == R.layout.item_fragment_monitor_leaderboard }
        assertTrue(TestEnv.idle(10_000) { main.findViewById<View?>(R.id.tv_saddle_lock)?.visibility == View.VISIBLE })
        assertTrue(leaderboard())
        // The settings screen is built by hand so the test can destroy it itself; tearDown's
        // isDestroyed filter then skips it.
        val settings = Robolectric.buildActivity(UserSettingsActivity::class.java).also { activities += it }.setup()
        val a = settings.get()
        assertTrue(TestEnv.idle(10_000) { a.view(R.id.layout_saddle_lock).isShown && a.view(R.id.layout_auto_lock).isShown })
        assertTrue(a.switch(R.id.switch_saddle_lock).isChecked)
        a.view(R.id.layout_saddle_lock).performClick()
        // Both switches are clicked; only the saddle-lock switch is checked on screen, and the
        // leaderboard effect is checked on the home screen.
        a.view(R.id.layout_leader_board).performClick()
        assertFalse(a.switch(R.id.switch_saddle_lock).isChecked)
        // The home screen is checked only after the settings screen is destroyed and the looper
        // idles.
        settings.pause().stop().destroy()
        TestEnv.idle()
        assertEquals(View.GONE, main.findViewById<View>(R.id.tv_saddle_lock).visibility)
        assertFalse(leaderboard())
    }

    // J44: a user whose bikes have no saddle lock or auto-lock sees neither row, nor their title.
    @Test
    fun featureRowsAreHiddenWithoutTheirFunctionCodes() {
        second.password = "second-pass"
        TestEnv.signIn(second.phone!!, "second-pass")
        val a = open(UserSettingsActivity::class.java)
        // second's bikes report neither function, so the group title stays hidden, while the
        // leaderboard row, which is not tied to a bike function, still shows.
        assertTrue(TestEnv.idle(10_000) { !a.view(R.id.text_fun_switch_title).isShown })
        assertFalse(a.view(R.id.layout_saddle_lock).isShown || a.view(R.id.layout_auto_lock).isShown)
        assertTrue(a.view(R.id.layout_leader_board).isShown)
    }

    // J42-J44: a failed load shows one toast and fills none of the switches.
    @Test
    fun failedSettingsLoadShowsOneToast() {
        TestEnv.signIn()
        rider.switches[3] = 1
        // Dropping the token on the server makes the first request answer as signed out.
        TestEnv.server.tokens.remove(AccountModel.token)
        // The request count is taken before opening, so only this screen's requests are examined.
        val before = TestEnv.server.requests.size
        val a = open(UserSettingsActivity::class.java)
        assertEquals("Please sign in again", toast())
        TestEnv.idle(500)
        // Only one toast appears, because after appPush/switchStatus.do fails the function and
        // switch requests are never sent.
        assertEquals(1, ShadowToast.shownToastCount())
        assertFalse(a.switch(R.id.switch_charge_state_notification).isChecked)
        // The copy is taken while holding the list's monitor, so it does not race with requests
        // that are still being recorded.
        val asked = TestEnv.server.requests.let { synchronized(it) { it.drop(before) } }
        assertTrue("appPush/switchStatus.do" in asked)
        assertFalse("machineBound/findFunctionByUserId.do" in asked || "userSwitch/getSwitch.do" in asked)
    }

    // J45: the start and a login report whether notifications are enabled.
    @Test
    fun startAndLoginReportWhetherNotificationsAreEnabled() {
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Notifications are off for the first start, which reports 0 at index 1 of switches; after
        // turning them on, a new login reports 1.
        notifications.setNotificationsEnabled(false)
        TestEnv.signIn()
        main()
        assertTrue(TestEnv.idle(10_000) { rider.switches[1] == 0 })
        notifications.setNotificationsEnabled(true)
        TestEnv.signIn()
        assertTrue(TestEnv.idle(10_000) { rider.switches[1] == 1 })
    }

    // J49: the shop row opens the shop page.
    @Test
    fun shopOpensTheShopPage() {
        TestEnv.signIn()
        main().view(R.id.ll_shop).performClick()
        val web = follow(WebActivity::class.java)
        // The page title and the loaded URL both come from string resources.
        assertEquals(app.getString(R.string.shop), web.text(R.id.toolbar_title).text.toString())
        assertEquals(app.getString(R.string.shop_url), shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    // J50: About shows the version; the check says it is the newest, then finds the server's newer one.
    @Test
    fun aboutChecksForNewerVersion() {
        val a = open(AboutActivity::class.java)
        assertEquals("V1.5.0", a.text(R.id.text_version).text.toString())
        // At the server's default version the first check reports the app as newest; raising v to
        // 10600 makes the second check open the update dialog.
        a.view(R.id.text_check_version).performClick()
        assertEquals(app.getString(R.string.about_version_new), toast())
        TestEnv.server.version.apply { v = 10600; name = "1.6.0" }
        a.view(R.id.text_check_version).performClick()
        val dialog = updateDialog(a)
        assertEquals(app.getString(R.string.download_title, "1.6.0"), dialog.dialog!!.findViewById<TextView>(R.id.text_title).text.toString())
        // f is 0 here, so the close button shows; the forced update below hides it.
        assertTrue(dialog.dialog!!.findViewById<View>(R.id.image_close).isShown)
    }

    /**
     * The dialog fragment may sit in the activity's own manager or in a child manager of one of
     * its fragments, so both levels are searched, and the helper waits until its dialog is
     * showing.
     */
    private fun updateDialog(a: Activity): UpdateInfoDialogFragment {
        val fm = (a as android.support.v4.app.FragmentActivity).supportFragmentManager
        fun find() = fm.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }.filterIsInstance<UpdateInfoDialogFragment>().firstOrNull()
        assertTrue(TestEnv.idle(10_000) { find()?.dialog?.isShowing == true })
        return find()!!
    }

    // J51: on launch a forced update shows the device language's description without close; update downloads the
    // server's apk through the DownloadManager, and a failed download says so.
    @Test
    @Config(qualifiers = "zh-rCN")
    fun launchShowsForcedUpdateWhoseDownloadFails() {
        // f = 1 makes the update forced, so the dialog must show no close button.
        TestEnv.server.version.apply { v = 10600; name = "1.6.0"; f = 1 }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        Glob.autoCheckVersion = true
        val main = Robolectric.buildActivity(MainActivity::class.java).also { activities += it }.setup().get()
        val dialog = updateDialog(main).dialog!!
        assertFalse(dialog.findViewById<View>(R.id.image_close).isShown)
        val lines = dialog.findViewById<RecyclerView>(R.id.rcv_update_content)
        // Under the zh-rCN qualifier the lines shown are the server's CN explain entries, in the
        // same order.
        assertEquals(TestEnv.server.version.explain["CN"], (0 until lines.childCount).map { (lines.getChildAt(it) as TextView).text.toString() })
        dialog.findViewById<View>(R.id.text_update).performClick()
        TestEnv.idle()
        val downloads = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        assertEquals(1, shadowOf(downloads).requestCount)
        // Reads the id of the single queued download from DownloadManager's cursor so its request
        // can be examined.
        val id = downloads.query(DownloadManager.Query()).use { it.moveToFirst(); it.getLong(it.getColumnIndex(DownloadManager.COLUMN_ID)) }
        val request = shadowOf(shadowOf(downloads).getRequest(id))
        assertEquals("${TestEnv.server.baseUrl}download/app-10600.apk", request.uri.toString())
        // For version 10600 the apk comes from baseUrl plus download/app-10600.apk and is saved as
        // v_10600.apk under Constant.DIR.UPDATE, the same file the install test prepares.
        assertEquals(Uri.fromFile(File(Constant.DIR.UPDATE, "v_10600.apk")), request.destination)
        // Marking the request as failed is enough for the app to show the failure toast.
        request.status = DownloadManager.STATUS_FAILED
        assertEquals(app.getString(R.string.download_fail), toast())
    }

    // J51: an apk already downloaded for the new version is installed through the FileProvider.
    @Test
    fun downloadedApkOfTheNewVersionIsInstalled() {
        TestEnv.server.version.apply { v = 10600; name = "1.6.0" }
        // Four bytes are enough, because the package manager is told below that the archive at
        // this path has versionCode 10600.
        val apk = File(Constant.DIR.UPDATE, "v_10600.apk").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(4)) }
        // Constant.DIR keeps the folder of the first test in this JVM; the FileProvider's root is this test's folder.
        val root = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update")
        // The link is made only when the two paths differ, so the first test in the JVM writes
        // straight into the provider's root.
        if (root.canonicalPath != apk.parentFile!!.canonicalPath) Files.createSymbolicLink(root.toPath(), apk.parentFile!!.toPath())
        shadowOf(app.packageManager).setPackageArchiveInfo(apk.path, PackageInfo().apply { versionCode = 10600 })
        val a = open(AboutActivity::class.java)
        a.view(R.id.text_check_version).performClick()
        // With a matching apk already on disk, the update button starts the installer directly and
        // queues no download.
        updateDialog(a).dialog!!.findViewById<View>(R.id.text_update).performClick()
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.norrerix.xiaomachuxing.android_common.fileProvider", install.data!!.authority)
        // The installer must be granted read access to the content Uri, and the bytes read through
        // that Uri must equal the file's bytes.
        assertNotEquals(0, install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
        assertTrue(apk.readBytes().contentEquals(app.contentResolver.openInputStream(install.data!!)!!.readBytes()))
    }
}
