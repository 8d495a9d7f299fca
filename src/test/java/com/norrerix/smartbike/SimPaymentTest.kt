/*
 * Robolectric tests for the SIM data-package flows: renewing from settings, the expired-SIM
 * reminder on the main screen, and the payment history on the Me tab. Each test drives real
 * activities against the shared TestEnv.server and changes its bikes, orders, payment records and
 * bindings directly. Every activity opened through open() is recorded in activities. tearDown
 * closes those activities, then puts back bike 100000001's expiry and removes the orders, records
 * and spare binding the test added, so the next test starts from the seeded data.
 */
package com.norrerix.smartbike

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.widget.LinearLayout
import android.widget.TextView
import com.norrerix.smartbike.activity.MainActivity
import com.norrerix.smartbike.activity.SettingsActivity
import com.norrerix.smartbike.activity.SimExpireItemActivity
import com.norrerix.smartbike.activity.SimPackageActivity
import com.norrerix.smartbike.activity.TransactionDetailActivity
import com.norrerix.smartbike.bean.BindInfo
import com.norrerix.smartbike.mvp.model.BindInfoModel
import com.norrerix.xiaomachuxing.wxapi.WXPayEntryActivity
import kotlinx.android.synthetic.main.activity_setting.*
import kotlinx.android.synthetic.main.activity_sim_package.*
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.SBinding
import server.SPayRecord
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** SIM data packages: buy or renew (J39), the expiry reminder (J40) and the payment history (J41). */
@RunWith(RobolectricTestRunner::class)
class SimPaymentTest {
    /**
     * A getter rather than a stored value, so each use reads the application Robolectric set up
     * for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val server get() = TestEnv.server
    /**
     * Every controller built by open() lands here, so tearDown can close whatever the test left
     * running.
     */
    private val activities = mutableListOf<ActivityController<out Activity>>()
    private val bike1 get() = server.bike("100000001")
    /**
     * Read when JUnit creates the instance for a test, before the test changes anything; tearDown
     * writes it back and the tests compare against it.
     */
    private val expire1 = TestEnv.server.bike("100000001").simExpire

    /**
     * Signing out first makes each test start from a fresh login of the seeded user, whatever the
     * last test left behind.
     */
    @Before
    fun setUp() {
        TestEnv.signOut()
        TestEnv.signIn()
    }

    @After
    fun tearDown() {
        // Closed newest first, so a screen goes before the one that started it; the filter skips
        // screens the test already destroyed itself.
        activities.reversed().filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        // Lets pending main-looper work and Rx replies finish before the sign-out.
        TestEnv.idle(500)
        TestEnv.signOut()
        bike1.simExpire = expire1
        // Removes only the records whose order number belongs to an order this test made, so
        // seeded records survive; it must run before orders.clear() because it reads the orders.
        server.payRecords.removeAll { it.orderNo in server.orders.map { o -> o.orderNo } }
        server.orders.clear()
        server.bindings.removeAll { it.boundId == SPARE_BINDING }
    }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T =
            Robolectric.buildActivity(cls, intent).also { activities += it }.setup().get()

    /**
     * Consumes the next started intent, fails unless it targets cls, and then opens that screen
     * with the same intent.
     */
    private fun <T : Activity> follow(cls: Class<T>): T {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return open(cls, intent)
    }

    /**
     * Waits up to 10 s for the latest toast to show the string; it returns false on a timeout, so
     * callers wrap it in assertTrue.
     */
    private fun toast(text: Int): Boolean =
            TestEnv.idle(10_000) { ShadowToast.getTextOfLatestToast() == app.getString(text) }

    private fun date(t: Long) = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(t))

    /**
     * The deadline text the settings row and the expiry list both show, so it can be compared with
     * what they display.
     */
    private fun deadline(t: Long) = app.getString(R.string.package_deadline_with_title, date(t))

    /**
     * Starts a fresh fetch, ignoring errors, and waits for the bike to appear; first() throws if
     * it never arrived within the 10 s.
     */
    private fun bindInfo(machineNo: String): BindInfo {
        BindInfoModel.getBindInfoNow().subscribe({}, {})
        TestEnv.idle(10_000) { BindInfoModel.bindInfoList.any { it.machineNo == machineNo } }
        return BindInfoModel.bindInfoList.first { it.machineNo == machineNo }
    }

    private fun packages(screen: SimPackageActivity, count: Int) {
        assertTrue(TestEnv.idle(10_000) { screen.rcv.adapter?.itemCount == count })
        // RecyclerView creates its rows only during layout, so without measuring and laying it out
        // at 480x800, getChildAt(0) would find no row.
        screen.rcv.measure(0, 0)
        screen.rcv.layout(0, 0, 480, 800)
    }

    private fun Activity.text(row: android.view.View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /** WeChat is simulated, so the test pays the last order on the stand-in: the SIM is extended and the payment recorded. */
    private fun pay() = synchronized(server) {
        val o = server.orders.last()
        val b = server.bike(o.machineNo)
        val fee = server.simFees.first { it.feeId == o.feeId }
        b.simExpire = Calendar.getInstance().apply {
            timeInMillis = maxOf(b.simExpire, System.currentTimeMillis())
            add(Calendar.MONTH, fee.months)
        }.timeInMillis
        o.paid = true
        server.payRecords.add(SPayRecord(o.userId, b.machineNo, b.simNo, fee.money, o.orderNo,
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())))
    }

    /**
     * Registers the package name in Robolectric's package manager;
     * renewalNeedsWeChatAndAChosenPackage omits this call and gets no_wechat_uninstalled.
     */
    private fun installWeChat() = shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })

    // J39: the renewal row lists the bike's packages, the first chosen; WeChat answers cancelled through the app's
    // callback, the expiry stays; a payment the test confirms renews it and the settings show the new deadline.
    @Test
    fun renewalFromSettingsIsCancelledByWeChatThenPaidInTheTest() {
        installWeChat()
        val settings = open(SettingsActivity::class.java, Intent(app, SettingsActivity::class.java)
                .putExtra(SettingsActivity.EXTRA_BIND_INFO, bindInfo("100000001")))
        assertTrue(TestEnv.idle(10_000) { settings.text_sim_expire_time.text.toString() == deadline(expire1) })
        settings.ll_renewal_service.performClick()
        // Only peeked, not consumed: follow() takes this intent next, and the same intent is
        // handed back with the result at the end.
        val renewIntent = shadowOf(app).peekNextStartedActivity()
        val screen = follow(SimPackageActivity::class.java)
        packages(screen, 2)
        val first = screen.rcv.getChildAt(0)
        assertEquals(listOf("1 year data", "60.00"), listOf(screen.text(first, R.id.text_name), screen.text(first, R.id.text_value)))
        assertTrue(first.findViewById<android.widget.RadioButton>(R.id.radio_btn).isChecked)

        screen.btn_exchange.performClick()
        // The pay screen starts only after the order round trip to the server, so the test waits
        // for it.
        assertTrue(TestEnv.idle(10_000) { shadowOf(app).peekNextStartedActivity() != null })
        // Opened without wxapi_resp_err_code, which the app treats as cancelled.
        follow(WXPayEntryActivity::class.java)
        assertTrue(toast(R.string.errcode_cancel))
        assertFalse(screen.isFinishing)
        assertEquals(1, server.orders.size)
        // The order is for bike 100000001 with fee 1, the preselected first package.
        assertEquals(listOf("100000001", 1, false), server.orders[0].let { listOf(it.machineNo, it.feeId, it.paid) })
        assertEquals(expire1, bike1.simExpire)

        // Paid, in this test only: the server is told, and WeChat's answer handed to the callback is 0.
        screen.btn_exchange.performClick()
        assertTrue(TestEnv.idle(10_000) { shadowOf(app).peekNextStartedActivity() != null })
        // The order is paid on the server before the callback screen opens, so the expiry has
        // already moved when the app reacts to code 0.
        pay()
        val paid = shadowOf(app).nextStartedActivity.putExtra("wxapi_resp_err_code", 0)
        open(WXPayEntryActivity::class.java, paid)
        assertTrue(toast(R.string.renewed_successfully))
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(bike1.simExpire > expire1)
        assertEquals(server.orders[1].orderNo, server.payRecords.last().orderNo)
        // Hands RESULT_OK back to settings as if the renewal screen returned; settings then
        // reloads and must show the later deadline.
        shadowOf(settings).receiveResult(renewIntent, Activity.RESULT_OK, null)
        assertTrue(TestEnv.idle(10_000) { settings.text_sim_expire_time.text.toString() == deadline(bike1.simExpire) })
    }

    // J39 checks: without WeChat `no_wechat_uninstalled` shows, the order stays unpaid, no request reaches WeChat
    // and the screen stays; a bike with no packages has nothing chosen, and no
    // order is made.
    @Test
    fun renewalNeedsWeChatAndAChosenPackage() {
        // Opened straight from its intent and without installWeChat, so the WeChat check fails.
        val screen = open(SimPackageActivity::class.java, SimPackageActivity.createIntent(app, "100000001"))
        packages(screen, 2)
        screen.btn_exchange.performClick()
        assertTrue(toast(R.string.no_wechat_uninstalled))
        assertFalse(screen.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
        // single() also proves that exactly one order was made, even though payment never started.
        assertFalse(server.orders.single().paid)
        assertEquals(expire1, bike1.simExpire)

        // Bike 100000002 has no packages, so the list is empty and nothing can be chosen.
        val noSim = open(SimPackageActivity::class.java, SimPackageActivity.createIntent(app, "100000002"))
        packages(noSim, 0)
        noSim.btn_exchange.performClick()
        assertTrue(toast(R.string.please_select_a_package_first))
        assertEquals(1, server.orders.size)
    }

    // J40: an expired SIM brings the reminder once; `look_now` lists it with its deadline, `text_renew_now` opens
    // the renewal for that bike; another start within 3 days asks nothing.
    @Test
    fun expiredSimIsRemindedOnceAndListedForRenewal() {
        // Adds a second bike for the user, listed as Spare; tearDown removes it again by
        // SPARE_BINDING.
        server.bindings.add(SBinding(SPARE_BINDING, 101, 3, 1, "Spare", "2024-01-01 00:00:00"))
        Glob.curMachineNo = "100000001"
        // The most recent AlertDialog that is still showing, or null.
        fun dialog() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing }
        // A main screen closed before the answer shows nothing, and the reminder waits for the next one.
        synchronized(server) {
            open(MainActivity::class.java, Intent(app, MainActivity::class.java))
            activities.last().pause().stop().destroy()
        }
        TestEnv.idle(1000)
        // After a second of idling, the screen destroyed above has shown no reminder.
        assertNull(dialog())
        val main = open(MainActivity::class.java, Intent(app, MainActivity::class.java))
        assertTrue(TestEnv.idle(10_000) { dialog() != null })
        // The count in the message is 1: only one of the user's SIMs has expired.
        assertEquals(main.getString(R.string.sim_expire_message, 1),
                dialog()!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestEnv.idle()
        val list = follow(SimExpireItemActivity::class.java)
        val rcv = list.findViewById<RecyclerView>(R.id.rcv_item)
        assertTrue(TestEnv.idle(10_000) { rcv.adapter?.itemCount == 1 })
        rcv.measure(0, 0)
        rcv.layout(0, 0, 480, 800)
        val row = rcv.getChildAt(0)
        assertEquals(listOf("Spare", deadline(server.bike("100000003").simExpire)),
                listOf(list.text(row, R.id.text_name), list.text(row, R.id.text_time)))
        row.findViewById<TextView>(R.id.text_renew_now).performClick()
        val renew = shadowOf(app).nextStartedActivity
        assertEquals(SimPackageActivity::class.java.name, renew.component?.className)
        assertEquals("100000003", renew.getStringExtra("EXTRA_MACHINE_NO"))

        // getSim.do calls are counted under the request list's own lock, before and after a third
        // main screen; the equal counts show the app did not ask the server again.
        val asked = synchronized(server.requests) { server.requests.count { it == "sim/getSim.do" } }
        open(MainActivity::class.java, Intent(app, MainActivity::class.java))
        TestEnv.idle(1000)
        assertEquals(asked, synchronized(server.requests) { server.requests.count { it == "sim/getSim.do" } })
        assertNull(dialog())
    }

    // J41: the Me tab's transaction row lists the user's payment records.
    @Test
    fun transactionDetailsListThePaymentRecords() {
        Glob.curMachineNo = "100000001"
        val main = open(MainActivity::class.java, Intent(app, MainActivity::class.java))
        main.findViewById<LinearLayout>(R.id.ll_transaction_detail).performClick()
        val detail = follow(TransactionDetailActivity::class.java)
        val rcv = detail.findViewById<RecyclerView>(R.id.rcv)
        // At least one row, because the seeded record sits first; records this suite adds are
        // removed in tearDown.
        assertTrue(TestEnv.idle(10_000) { (rcv.adapter?.itemCount ?: 0) >= 1 })
        rcv.measure(0, 0)
        rcv.layout(0, 0, 480, 800)
        val row = rcv.getChildAt(0)
        // Row 0 shows the seeded record: the fee with a minus sign, the sim_charge remark and the
        // machine number in parentheses.
        assertEquals(listOf("2024-05-02 09:30:00", "-60.00", app.getString(R.string.sim_charge), "(100000001)"),
                listOf(R.id.text_time, R.id.text_fee, R.id.text_remark, R.id.text_extra_info).map { detail.text(row, it) })
    }

    private companion object {
        /**
         * One id shared by the binding the expiry test adds and the tearDown filter that removes
         * it.
         */
        const val SPARE_BINDING = 9301
    }
}
