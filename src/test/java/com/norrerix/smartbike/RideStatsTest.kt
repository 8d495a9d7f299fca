package com.norrerix.smartbike

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.Polyline
import com.norrerix.smartbike.activity.LeaderBoardActivity
import com.norrerix.smartbike.activity.MainActivity
import com.norrerix.smartbike.activity.MessageActivity
import com.norrerix.smartbike.activity.RideRecordListActivity
import com.norrerix.smartbike.activity.RideRecordMapActivity
import com.norrerix.smartbike.activity.StatisticsActivity
import com.norrerix.smartbike.mvp.model.MessageModel
import com.norrerix.smartbike.utils.SpUtil
import kotlinx.android.synthetic.main.activity_leader_board.*
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_statistics.*
import kotlinx.android.synthetic.main.fragment_monitor_head.*
import kotlinx.android.synthetic.main.fragment_monitor.*
import lecho.lib.hellocharts.model.AxisValue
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.SBike
import server.SBinding
import server.SMessage
import server.SRide
import server.SUser
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale

/** Ride statistics (J31), ride records (J32), the leaderboard (J33) and device messages (J34). */
@RunWith(RobolectricTestRunner::class)
class RideStatsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val server get() = TestEnv.server
    private val activities = mutableListOf<ActivityController<out Activity>>()
    /** What a test adds to the stand-in's state, taken out again afterwards. */
    private val added = mutableListOf<Pair<MutableList<*>, Any>>()

    @Before
    fun setUp() {
        TestEnv.signOut()
        TestEnv.signIn()
        Glob.curMachineNo = "100000001"
    }

    @After
    fun tearDown() {
        activities.reversed().filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        TestEnv.idle(500)
        synchronized(server) { added.forEach { (list, item) -> list.remove(item) } }
        TestEnv.signOut()
    }

    private fun calls(path: String) = synchronized(server.requests) { server.requests.count { it == path } }

    private fun <T> add(list: MutableList<T>, item: T): T = item.also { synchronized(server) { list.add(it) }; added += list to it as Any }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
            Robolectric.buildActivity(cls, intent).also { activities += it }.setup().get()

    private fun <T : Activity> follow(cls: Class<T>): T {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return open(cls, intent)
    }

    /** A ride of [n] points one minute apart heading north, starting at [start]. */
    private fun ride(machineNo: String, start: Long, n: Int, from: String = "A", to: String = "B") =
            SRide(machineNo, 0, from, to, (0 until n).map { listOf(22.5 + it * 0.002, 113.95) }, start)

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> if (v.isShown) listOf(v.text.toString()) else emptyList()
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun card(main: MainActivity, layout: Int): View {
        val adapter = main.rcv_item.adapter!!
        fun position() = (0 until adapter.itemCount).firstOrNull { adapter.getItemViewType(it) == layout }
        assertTrue(TestEnv.idle(10_000) { position() != null })
        fun holder() = main.rcv_item.findViewHolderForAdapterPosition(position()!!)
        assertTrue(TestEnv.idle(10_000) { main.rcv_item.scrollToPosition(position()!!); holder() != null })
        return holder()!!.itemView
    }

    /** Scrolls [list] to its end until [done], as a user reaching the footer does. */
    private fun scrollUntil(list: RecyclerView, done: () -> Boolean): Boolean = TestEnv.idle(10_000) {
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        done()
    }

    // J31: the card shows the bike's totals and opens the statistics; a picked day fills the summary and the
    // chart of the seven days up to it; with no bike chosen the screen says so.
    @Test
    fun statisticsCardAndDailyChart() {
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -4); set(Calendar.HOUR_OF_DAY, 12) }
        val picked = add(server.rides, ride("100000001", day.timeInMillis, 9))
        val all = server.rides.filter { it.machineNo == "100000001" }
        val main = open(MainActivity::class.java)
        val card = card(main, R.layout.item_fragment_monitor_statistics)
        val km = String.format("%.1f", all.sumOf { it.km })
        val minutes = "${all.sumOf { it.end - it.start } / 60_000}"
        assertTrue(TestEnv.idle(10_000) { card.findViewById<TextView>(R.id.tv_distance).text.toString() == km })
        assertEquals(minutes, card.findViewById<TextView>(R.id.tv_time).text.toString())

        // The card's root (cl_alarm, renamed by the <fragment> tag) opens the statistics.
        (card as ViewGroup).getChildAt(0).performClick()
        val stats = follow(StatisticsActivity::class.java)
        stats.iv_calendar.performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val pickedKm = String.format("%.1f", picked.km)
        assertTrue(TestEnv.idle(10_000) { stats.tv_distance2.text.toString() == pickedKm })
        assertEquals(stats.getString(R.string.ride_time_with_title, "8"), stats.tv_time2.text.toString())
        assertEquals(stats.getString(R.string.time_min, "8"), stats.tv_time.text.toString())
        val data = stats.chart_line.lineChartData
        val values = data.lines[0].values
        assertEquals(7, values.size)
        assertEquals(Math.round(picked.km * 100) / 100f, values.last().y, 0.001f)
        val format = SimpleDateFormat("MM-dd", Locale.US)
        val labels = data.axisXBottom.values.sortedBy(AxisValue::getValue).map { String(it.labelAsChars) }
        assertEquals(format.format(day.time), labels.last())
        assertEquals(format.format(day.apply { add(Calendar.DAY_OF_MONTH, -6) }.time), labels.first())

        Glob.curMachineNo = null
        open(StatisticsActivity::class.java)
        assertEquals(app.getString(R.string.has_not_bind_bike), ShadowToast.getTextOfLatestToast())
    }

    // J32: the records come by day, ten rides a page, more on scroll until all are in; a ride opens its
    // track on the map; a ride with a single point has no track.
    @Test
    fun rideRecordsPageOnScrollAndOpenTheTrack() {
        val now = System.currentTimeMillis()
        (1..10).forEach { add(server.rides, ride("100000001", now - it * 3 * 86_400_000L, 3)) }
        // The ride of 90 minutes ago: six points, Science Park to Sea World. A one-point ride a minute before
        // it, or after it where that is another day, lies on its day (also just after midnight) and out of its track.
        val seeded = server.rides.first { it.machineNo == "100000001" && it.from == "Science Park" && it.to == "Sea World" }
        val day = SimpleDateFormat("yyyyMMdd", Locale.US)
        val gate = (seeded.start - 60_000).takeIf { day.format(it) == day.format(seeded.start) }
                ?: (seeded.start + seeded.points.size * 60_000L)
        add(server.rides, ride("100000001", gate, 1, "Gate", "Gate"))
        val total = server.rides.count { it.machineNo == "100000001" }
        val before = calls("history/getRideRecordST.do")
        val list = open(RideRecordListActivity::class.java).findViewById<RecyclerView>(R.id.rcv_record)
        fun rides() = (0 until list.childCount).flatMap { texts(list.getChildAt(it)) }
        assertTrue(TestEnv.idle(10_000) { list.adapter!!.itemCount > 0 })
        assertTrue(scrollUntil(list) { calls("history/getRideRecordST.do") == before + 2 })
        TestEnv.idle(500)
        // All rides are in: no footer is left, and a further scroll asks for nothing.
        scrollUntil(list) { false }
        assertEquals(before + 2, calls("history/getRideRecordST.do"))
        assertTrue(total > 10)

        list.scrollToPosition(0)
        TestEnv.idle()
        val latestDay = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.rcv_history_detail)
        assertTrue(texts(latestDay).containsAll(listOf("Gate", "Science Park", "Sea World")))

        (0 until latestDay.childCount).map { latestDay.getChildAt(it) }.first { "Sea World" in texts(it) }.performClick()
        val map = follow(RideRecordMapActivity::class.java)
        val mapView = map.findViewById<ViewGroup>(R.id.fl_map).getChildAt(0) as MapView
        assertTrue(TestEnv.idle(10_000) { mapView.map.overlays.any { it is Polyline } })
        assertEquals(seeded.points.size, mapView.map.overlays.filterIsInstance<Polyline>().single().points.size)
        assertEquals(2, mapView.map.overlays.count { it is Marker })
        val panel = texts(map.findViewById(R.id.layout_history_detail))
        assertTrue(panel.containsAll(listOf("Science Park", "Sea World", "00:05:00",
                map.getString(R.string.distance_with_unit, (Math.round(seeded.km * 100) / 100.0).toFloat()))))

        (0 until latestDay.childCount).map { latestDay.getChildAt(it) }.first { "Gate" in texts(it) }.performClick()
        val single = follow(RideRecordMapActivity::class.java)
        val noTrack = single.getString(R.string.playback_no_track)
        assertTrue(TestEnv.idle(10_000) { ShadowToast.getTextOfLatestToast() == noTrack })
        assertTrue((single.findViewById<ViewGroup>(R.id.fl_map).getChildAt(0) as MapView).map.overlays.isEmpty())
    }

    // J33: the top three with their names (shown name, else mail, else "+code phone") and mileage, the rest in
    // the list, and the user's rank; a user with no rides today is not listed.
    @Test
    fun leaderboardShowsTopThreeTheRestAndTheRank() {
        val now = System.currentTimeMillis()
        fun rider(id: Int, name: String?, mail: String?, phone: String?, points: Int) {
            add(server.users, SUser(id, phone, "44", mail, name = name))
            add(server.bikes, SBike(id, "9$id"))
            add(server.bindings, SBinding(id, id, id, 1))
            add(server.rides, ride("9$id", now - 120_000, points))
        }
        rider(901, "Ann", "ann@example.com", null, 40)
        rider(902, null, "bob@example.com", "7000000902", 30)
        rider(903, null, null, "7000000903", 20)
        rider(904, "Dot", null, null, 2)
        // The seeded user rides 10 points today, fourth.
        add(server.rides, ride("100000001", now - 60_000, 10))
        val board = open(LeaderBoardActivity::class.java)
        assertTrue(TestEnv.idle(10_000) { board.text_no1_name.text.toString() == "Ann" })
        assertEquals(listOf("bob@example.com", "+44 7000000903"), listOf(board.text_no2_name.text.toString(), board.text_no3_name.text.toString()))
        val annMetres = (Math.round(server.rides.last { it.machineNo == "9901" }.km * 100_000) / 100.0).toFloat()
        assertEquals(board.getString(R.string.mileage_with_unit, annMetres), board.text_no1_ride_mileage.text.toString())
        assertEquals(board.getString(R.string.no_with_title, 4), board.text_my_rank.text.toString())
        assertEquals(2, board.rcv_leader_board.adapter!!.itemCount)
        assertTrue(texts(board.rcv_leader_board).contains("Dot"))

        // Another user signs in over this one: a request sent while signed out and answered "sign in again"
        // after the new sign-in would sign that user out again.
        var signedIn = false
        com.norrerix.smartbike.mvp.model.AuthCodeModel.sendPhoneAuthCode("13900139000", "86", 11).subscribe({}, {}, {
            com.norrerix.smartbike.mvp.model.AccountModel.login("13900139000", "86", null, null,
                    server.codes["13900139000"], 13).subscribe({ signedIn = true }, {})
        })
        assertTrue(TestEnv.idle(10_000) { signedIn })
        val other = open(LeaderBoardActivity::class.java)
        assertTrue(TestEnv.idle(10_000) { other.text_my_rank.text.toString() == other.getString(R.string.not_listed) })
        assertEquals("Ann", other.text_no1_name.text.toString())
    }

    // J34: the badge counts the unread messages; the list shows them by day with the bike's name, reads them
    // (the badge clears), loads more on scroll, refreshes on pull and switches bikes; a bike without
    // messages shows the empty layout.
    @Test
    fun messagesAreListedReadPagedRefreshedAndSwitched() {
        SpUtil.getInstance().saveOrUpdate("READ_MESSAGE_TIME", "0")
        val now = System.currentTimeMillis()
        (1..10).forEach { add(server.messages, SMessage(600 + it, "100000001", 7, "Locked $it", time = now - it * 86_400_000L)) }
        val unread = server.messages.count { it.machineNo == "100000001" || it.machineNo == "100000002" }
        val main = open(MainActivity::class.java)
        assertTrue(TestEnv.idle(20_000) { MessageModel.messageCount == unread })
        assertTrue(main.ll_alarm.isEnabled)

        val before = calls("machineMsg/getMsg.do")
        main.ll_alarm.performClick()
        val screen = follow(MessageActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.rcv_message)
        fun shown() = (0 until list.childCount).flatMap { texts(list.getChildAt(it)) }
        assertTrue(TestEnv.idle(10_000) { list.adapter!!.itemCount > 0 })
        assertTrue(shown().contains(screen.getString(R.string.message_with_machine_name, "Locked", "Blue WP")))
        assertTrue(TestEnv.idle(10_000) { MessageModel.messageCount == 0 && !main.ll_alarm.isEnabled })
        assertTrue(server.user(TestEnv.PHONE)!!.readTime >= now)
        assertTrue(scrollUntil(list) { calls("machineMsg/getMsg.do") >= before + 2 })

        // A new message, then a pull on the list: page one again, with the new message on top.
        add(server.messages, SMessage(700, "100000001", 8, "Pulled", time = System.currentTimeMillis()))
        val refresh = screen.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        list.scrollToPosition(0)
        TestEnv.idle()
        val x = refresh.width / 2f
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10f, 0))
        (1..20).forEach { refresh.dispatchTouchEvent(MotionEvent.obtain(0, it * 10L, MotionEvent.ACTION_MOVE, x, 10f + it * 40, 0)) }
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, x, 810f, 0))
        // The host draws no frames, so the end of the spinner's animation, which starts the refresh, is delivered here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }
                .invoke((0 until refresh.childCount).map { refresh.getChildAt(it) }.first { it.javaClass.simpleName == "CircleImageView" })
        assertTrue(TestEnv.idle(10_000) { shown().contains(screen.getString(R.string.message_with_machine_name, "Pulled", "Blue WP")) })
        assertFalse(refresh.isRefreshing)

        screen.findViewById<View>(R.id.text_machine).performClick()
        TestEnv.idle()
        val machines = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rcv_machine)
        (0 until machines.childCount).map { machines.getChildAt(it) }.first { "City bike" in texts(it) }.performClick()
        assertTrue(TestEnv.idle(10_000) { calls("machineMsg/getMsg.do") >= before + 4 && !list.isShown })
        val empty = (list.parent as ViewGroup).getChildAt((list.parent as ViewGroup).indexOfChild(list) + 1)
        assertTrue(empty.isShown && empty.height > 0)
        assertEquals("City bike", screen.findViewById<TextView>(R.id.text_machine).text.toString())
    }
}
