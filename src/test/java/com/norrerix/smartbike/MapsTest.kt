/*
 * Runs Robolectric tests of the bike's map and location screens, reached from the Monitor and
 * service tabs of MainActivity. open() builds and registers each activity, and follow() takes the
 * next activity the app started. card() locates a Monitor card by its view type and binds it.
 * setUp resets the cached vehicle state and alarm, marks the shared server alarm unread and signs
 * in on bike 100000001. tearDown destroys every registered activity, restores the server bike's
 * coordinates and the alarm flag, clears the location properties and signs out, idling so no
 * request from one test lands in the next.
 */
package com.norrerix.smartbike

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.Polyline
import com.baidu.mapapi.model.LatLng
import com.norrerix.smartbike.activity.AlarmActivity
import com.norrerix.smartbike.activity.LocationActivity
import com.norrerix.smartbike.activity.MainActivity
import com.norrerix.smartbike.activity.PlayBackActivity
import com.norrerix.smartbike.activity.ServiceOutletListActivity
import com.norrerix.smartbike.activity.ServiceOutletMapActivity
import com.norrerix.smartbike.activity.WebActivity
import com.norrerix.smartbike.dialog.TimeDialogFragment
import com.norrerix.smartbike.mvp.model.CacheModel
import com.norrerix.smartbike.mvp.model.LocationModel
import com.norrerix.smartbike.utils.TimeFormatUtil
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_monitor.*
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
import java.util.Calendar
import java.util.Date

/** Maps and location: the bike on a map (J27), the latest alarm (J26), track playback (J28), service outlets (J46), help (J47), repair (J48). */
@RunWith(RobolectricTestRunner::class)
class MapsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Every activity built through open() is kept here so tearDown can destroy it; anything built
     * without open() is not cleaned up.
     */
    private val activities = mutableListOf<ActivityController<out Activity>>()
    /**
     * Looked up on each access, so tests that move the bike change the server's record; tearDown
     * puts it back at 22.5431, 113.9502.
     */
    private val bike get() = TestEnv.server.bike("100000001")
    /**
     * first() throws NoSuchElementException if the server holds no alarm with msgId 9001.
     */
    private val alarm get() = TestEnv.server.alarms.first { it.msgId == "9001" }

    @Before
    fun setUp() {
        TestEnv.signOut()
        // With no cached state or alarm, the Monitor cards are filled from the server in this
        // test, not from an earlier one.
        CacheModel.saveVehicleState("100000001", null)
        CacheModel.saveAlarmMsg("100000001", null)
        // Earlier tests mark the alarm read; without this reset the alarm card would not appear.
        alarm.isRead = false
        // Granting these permissions up front means no permission request opens before the screens
        // under test.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        TestEnv.signIn()
        // Chosen after sign-in, as the last setup step, so every card and screen refers to this
        // bike.
        Glob.curMachineNo = "100000001"
    }

    @After
    fun tearDown() {
        // Newest first; destroyed ones are skipped so no lifecycle step runs on an activity twice.
        activities.reversed().filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        TestEnv.idle(1000)
        // Restores the coordinates that bikeWithoutAddressShowsLoadFailed changes.
        bike.lat = 22.5431
        bike.lon = 113.9502
        alarm.isRead = false
        // Clears the phone location that serviceOutletsNearPhoneOnListAndMap sets.
        System.clearProperty("smartbike.location.lat")
        System.clearProperty("smartbike.location.lng")
        TestEnv.signOut()
        // The sign-out's alarm refetch must land before the next test resets the main looper, or the model waits for it forever.
        TestEnv.idle(1000)
    }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T =
            Robolectric.buildActivity(cls, intent).also { activities += it }.setup().get()

    private fun <T : Activity> follow(cls: Class<T>): T {
        // Waits up to 5 s for a start, because some screens start their next activity only after a
        // request returns; peek leaves the intent in place.
        TestEnv.idle(5_000) { shadowOf(app).peekNextStartedActivity() != null }
        // This call consumes the intent; if none came, it is null and the class check fails.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return open(cls, intent)
    }

    /**
     * Started without flags, unlike a launch from Splash.
     */
    private fun startMain() = open(MainActivity::class.java, Intent(app, MainActivity::class.java))

    /** The Monitor card with [layout], once it shows. */
    private fun card(main: MainActivity, layout: Int): RecyclerView.ViewHolder {
        val adapter = main.rcv_item.adapter!!
        // Recomputed on each call because the card list can change while the looper idles.
        fun position() = (0 until adapter.itemCount).firstOrNull { adapter.getItemViewType(it) == layout }
        assertTrue(TestEnv.idle(10_000) { position() != null })
        // findViewHolderForAdapterPosition returns null for positions that are not laid out, so
        // the card is scrolled into view and the looper idled first.
        main.rcv_item.scrollToPosition(position()!!)
        TestEnv.idle()
        return main.rcv_item.findViewHolderForAdapterPosition(position()!!)!!
    }

    /**
     * Assumes the map view is the first child of fl_map; anything else fails the cast.
     */
    private fun map(root: View): BaiduMap = (root.findViewById<ViewGroup>(R.id.fl_map).getChildAt(0) as MapView).map
    private fun markers(map: BaiduMap) = map.overlays.filterIsInstance<Marker>()
    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()
    private fun text(activity: Activity, id: Int) = text(activity.window.decorView, id)

    /** The server's coordinates as the map shows them (the stand-in's correction). */
    private fun corrected(lat: Double, lon: Double) = LatLng(Math.round((lat + 0.006) * 1e6) / 1e6, Math.round((lon + 0.0065) * 1e6) / 1e6)

    private fun openLocation(address: String? = null): LocationActivity {
        // The mask view over the map card takes the tap that opens LocationActivity.
        val card = card(startMain(), R.layout.item_fragment_monitor_map).itemView
        // With an address given, waits for the card to show it before tapping, so the geocoding
        // request has finished.
        if (address != null) assertTrue(TestEnv.idle(10_000) { text(card, R.id.tv_address) == address })
        card.findViewById<View>(R.id.iv_mask).performClick()
        return follow(LocationActivity::class.java)
    }

    // J27: the map card opens the bike's location: its marker, its address, and the map-type toggle.
    @Test
    fun mapCardOpensBikeLocationWithAddress() {
        // The card prefixes the address with its label; the location screen shows it bare.
        val location = openLocation("Current address: Science Park, Nanshan")
        val map = map(location.window.decorView)
        assertTrue(TestEnv.idle(10_000) { text(location, R.id.tv_address) == "Science Park, Nanshan" })
        assertEquals("Blue WP", text(location, R.id.toolbar_title))
        val marker = markers(map).single()
        assertTrue(marker.isVisible)
        // corrected() adds 0.006 and 0.0065 and rounds to six decimals: 22.5431, 113.9502 gives
        // 22.5491, 113.9567.
        assertEquals(corrected(bike.lat, bike.lon), marker.position)
        // The camera is centred on the marker at zoom 16.
        assertEquals(marker.position, map.mapStatus.target)
        assertEquals(16f, map.mapStatus.zoom)
        // Each tap toggles the map type, 1 to 2 and back.
        location.findViewById<View>(R.id.image_mapType).performClick()
        assertEquals(2, map.mapType)
        location.findViewById<View>(R.id.image_mapType).performClick()
        assertEquals(1, map.mapType)
    }

    // J27: a bike where the server knows no address shows the failure text.
    @Test
    fun bikeWithoutAddressShowsLoadFailed() {
        // Coordinates for which the server has no address.
        bike.lat = 23.5
        bike.lon = 114.5
        val location = openLocation()
        assertTrue(TestEnv.idle(10_000) { text(location, R.id.tv_address) == location.getString(R.string.load_address_failed) })
        // The marker is still placed, at 23.506, 114.5065.
        assertEquals(corrected(23.5, 114.5), markers(map(location.window.decorView)).single().position)
    }

    private fun alarmCard(main: MainActivity) = card(main, R.layout.item_fragment_monitor_alarm)
    /**
     * Checks once without waiting, unlike card(), which asserts the card appears.
     */
    private fun hasAlarmCard(main: MainActivity) = (0 until main.rcv_item.adapter!!.itemCount)
            .any { main.rcv_item.adapter!!.getItemViewType(it) == R.layout.item_fragment_monitor_alarm }

    // J26: the unread alarm's card; a tap opens it on a map with its info window and marks it read on the server.
    @Test
    fun alarmCardOpensAlarmOnMapAndMarksItRead() {
        val main = startMain()
        val card = alarmCard(main).itemView
        // Formatted with the app's own formatter, so the expected text follows the same locale and
        // time zone.
        val time = TimeFormatUtil.formatDateTime(Date(alarm.time))
        assertEquals(listOf("Blue WP", "Vibration alarm", "Alarm location: Science Park, Nanshan", time),
                listOf(R.id.tv_machine, R.id.tv_desc, R.id.tv_address, R.id.tv_location_time).map { text(card, it) })
        // createdFromResId identifies which drawable resource the icon was inflated from.
        assertEquals(R.drawable.icon_alarm_shock, shadowOf(card.findViewById<android.widget.ImageView>(R.id.iv_alarm).drawable).createdFromResId)

        // The card (cl_alarm) carries the id of the <fragment> tag that holds it.
        card.findViewById<View>(R.id.fragment_monitor_alarm_card).performClick()
        val alarmScreen = follow(AlarmActivity::class.java)
        // Waits for the mark-read request; the result is asserted below.
        TestEnv.idle(10_000) { alarm.isRead }
        val map = map(alarmScreen.window.decorView)
        val marker = markers(map).single()
        assertEquals(corrected(alarm.lat, alarm.lon), marker.position)
        // The info window sits on the alarm's marker, and its text is the description and time on
        // two lines.
        assertEquals(marker.position, map.infoWindow!!.position)
        assertEquals("Vibration alarm\n$time", (map.infoWindow!!.view as TextView).text.toString())
        assertEquals("Science Park, Nanshan", text(alarmScreen, R.id.tv_address))
        assertTrue(alarm.isRead)
        // MainActivity, still alive under AlarmActivity, refetches and drops the card.
        assertTrue(TestEnv.idle(10_000) { !hasAlarmCard(main) })
    }

    // J26: swiping the card marks the alarm read on the server; the card goes and the refetch keeps it away.
    @Test
    fun swipingAlarmCardMarksItRead() {
        val main = startMain()
        val holder = alarmCard(main)
        // The swipe gesture ends in the ItemTouchHelper's callback, which the card list set up.
        val helper = (0 until main.rcv_item.itemDecorationCount).map { main.rcv_item.getItemDecorationAt(it) }
                .filterIsInstance<ItemTouchHelper>().single()
        // Reads ItemTouchHelper's private mCallback by reflection; a support library that renames
        // the field breaks this line.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper)
        (callback as ItemTouchHelper.Callback).onSwiped(holder, ItemTouchHelper.LEFT)
        // The swipe sends a mark-read request; this waits until the server records it.
        assertTrue(TestEnv.idle(10_000) { alarm.isRead })
        // Extra idle time so the refetch that follows lands before the card list is checked.
        TestEnv.idle(2_000)
        assertFalse(hasAlarmCard(main))
        // The global alarm is updated as well; the !! fails if it was cleared instead.
        assertTrue(Glob.alarmMsg!!.isRead)
    }

    private fun openPlayBack(): TimeDialogFragment {
        // The track icon on the location screen opens PlayBackActivity.
        openLocation().findViewById<View>(R.id.image_track).performClick()
        val playBack = follow(PlayBackActivity::class.java)
        val fragment = playBack.supportFragmentManager.findFragmentById(R.id.fragment_play_back)!!
        TestEnv.idle(2_000) { fragment.childFragmentManager.fragments.isNotEmpty() }
        // The time dialog is the play-back fragment's only child; single() fails on none or
        // several.
        return fragment.childFragmentManager.fragments.single() as TimeDialogFragment
    }

    /** Picks the day of [from], the start and the end time in the dialog, as a user does, and confirms. */
    private fun pickTime(dialog: TimeDialogFragment, from: Calendar, to: Calendar) {
        val view = dialog.view!!
        fun pick(id: Int, set: (Any) -> Unit) {
            view.findViewById<View>(id).performClick()
            TestEnv.idle()
            // The last dialog shown is the picker the tapped row opened.
            val picker = ShadowDialog.getLatestDialog()
            set(picker)
            (picker as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            TestEnv.idle()
        }
        // Calendar.MONTH is zero-based, as updateDate expects.
        pick(R.id.layout_date) { (it as DatePickerDialog).updateDate(from[Calendar.YEAR], from[Calendar.MONTH], from[Calendar.DAY_OF_MONTH]) }
        pick(R.id.layout_startTime) { (it as TimePickerDialog).updateTime(from[Calendar.HOUR_OF_DAY], from[Calendar.MINUTE]) }
        // Only the hour and minute of to are used; the day always comes from from.
        pick(R.id.layout_endTime) { (it as TimePickerDialog).updateTime(to[Calendar.HOUR_OF_DAY], to[Calendar.MINUTE]) }
        view.findViewById<View>(R.id.button_confirm).performClick()
        TestEnv.idle()
    }

    /**
     * Built in the default time zone, the same one the pickers use.
     */
    private fun calendar(t: Long) = Calendar.getInstance().apply { timeInMillis = t }

    // J28: the picked range gives start and end markers and the line of the server's points; play runs to the end; speed steps.
    @Test
    fun playBackDrawsTrackOfPickedRangeAndPlaysIt() {
        // The ride with the smallest ago value; !! fails if the server has no rides.
        val ride = TestEnv.server.rides.minByOrNull { it.ago }!!
        val dialog = openPlayBack()
        val screen = dialog.parentFragment!!.view!!
        pickTime(dialog, calendar(ride.start), calendar(ride.end))
        val map = map(screen)
        assertTrue(TestEnv.idle(10_000) { map.overlays.any { it is Polyline } })
        val points = ride.points.map { corrected(it[0], it[1]) }
        // The line holds the server's points, corrected, in order.
        assertEquals(points, map.overlays.filterIsInstance<Polyline>().single().points)
        val shown = markers(map).filter { it.isVisible }
        // Only the start and end markers are visible before playing.
        assertEquals(listOf(points.first(), points.last()), shown.map { it.position })
        val seekBar = screen.findViewById<SeekBar>(R.id.seekBar_trace)
        // One less than the index of the last point: 10 points would give a maximum of 8.
        assertEquals(points.size - 2, seekBar.max)

        screen.findViewById<View>(R.id.image_control).performClick()
        assertTrue(TestEnv.idle(10_000) { seekBar.progress == seekBar.max })
        // The moving marker is told apart from the start and end markers by its z-index of 2.
        val car = markers(map).first { it.zIndex == 2f }
        assertTrue(car.isVisible)
        assertEquals(points.last(), car.position)
        // At the end of the run the time label shows the ride's end.
        assertEquals(TimeFormatUtil.formatDateTime(Date(ride.end)), text(screen, R.id.text_time))

        val speed = screen.findViewById<View>(R.id.text_play_speed)
        val steps = (1..3).map { speed.performClick(); TestEnv.idle(); text(screen, R.id.text_play_speed) }
        // Three taps cycle the speed through high, slow and medium, in that order.
        assertEquals(listOf(R.string.speed_high, R.string.speed_slow, R.string.speed_medium).map { app.getString(it) }, steps)
    }

    // J28: a range without a track says so and draws nothing.
    @Test
    fun playBackRangeWithoutTrackSaysSo() {
        val dialog = openPlayBack()
        val screen = dialog.parentFragment!!.view!!
        // Ten days ago, at 86,400,000 ms a day; start and end are the same minute.
        val day = calendar(System.currentTimeMillis() - 10 * 86_400_000L)
        pickTime(dialog, day, day)
        assertTrue(TestEnv.idle(10_000) { ShadowToast.getTextOfLatestToast() == app.getString(R.string.playback_no_track) })
        // No overlays at all: neither a line nor markers.
        assertTrue(map(screen).overlays.isEmpty())
    }

    private fun openService(): MainActivity {
        val main = startMain()
        // Switching tabs only after this bike's state has loaded.
        assertTrue(TestEnv.idle(10_000) { Glob.vehicleState?.machineNO == "100000001" })
        main.rb_service.performClick()
        TestEnv.idle()
        return main
    }

    // J46: outlets near the phone with distances, a search by name, an empty search; the map with their markers and the sheet's actions.
    @Test
    fun serviceOutletsNearPhoneOnListAndMap() {
        // Read as the phone's location; the wait on LocationModel.lastLocation confirms it was
        // used.
        System.setProperty("smartbike.location.lat", "22.5400")
        System.setProperty("smartbike.location.lng", "113.9500")
        val main = openService()
        assertTrue(TestEnv.idle(10_000) { LocationModel.lastLocation?.latitude == 22.54 })
        main.findViewById<View>(R.id.cl_service_outlet).performClick()
        val list = follow(ServiceOutletListActivity::class.java)
        val rows = list.findViewById<RecyclerView>(R.id.rcv_service_outlet)
        // Reads the bound row views; the !! fails for any row that is not laid out, so this suits
        // only short lists.
        fun shown() = (0 until rows.adapter!!.itemCount).map { rows.findViewHolderForAdapterPosition(it)!!.itemView }
                .map { listOf(text(it, R.id.text_name), text(it, R.id.text_address), text(it, R.id.text_distance)) }
        assertTrue(TestEnv.idle(10_000) { rows.adapter!!.itemCount == 2 })
        TestEnv.idle()
        // Distances are measured from the phone at 22.54, 113.95, nearest first.
        assertEquals(listOf(listOf("Nanshan Sales & Service", "Address: 12 Keyuan Road, Nanshan", "0.6 km"),
                listOf("Shekou Repair Shop", "Address: 8 Wanghai Road, Shekou", "3.9 km")), shown())

        shadowOf(list).clickMenuItem(R.id.action_map)
        val mapScreen = follow(ServiceOutletMapActivity::class.java)
        val map = map(mapScreen.window.decorView)
        TestEnv.idle(2_000) { markers(map).size == 2 }
        // Positions are compared as given, without corrected(); extraInfo numbers the outlets 1
        // and 2 in list order.
        assertEquals(listOf(LatLng(22.545, 113.953) to 1, LatLng(22.51, 113.93) to 2), markers(map).map { it.position to it.extraInfo })
        // A marker click fills the bottom sheet with that outlet.
        map.click(markers(map).first())
        assertEquals(listOf("Nanshan Sales & Service", "Address: 12 Keyuan Road, Nanshan"),
                listOf(text(mapScreen, R.id.text_name), text(mapScreen, R.id.text_address)))
        mapScreen.findViewById<View>(R.id.text_navi).performClick()
        // Without the navigation app installed, tapping only shows a toast.
        assertEquals(app.getString(R.string.baidu_map_not_install), ShadowToast.getTextOfLatestToast())
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.baidu.BaiduMap" })
        mapScreen.findViewById<View>(R.id.text_navi).performClick()
        // Once installed, navigation starts with the outlet's name and coordinates in the
        // destination parameter.
        assertEquals("name:Nanshan Sales & Service|latlng:22.545,113.953",
                shadowOf(app).nextStartedActivity.data!!.getQueryParameter("destination"))
        mapScreen.findViewById<View>(R.id.text_call_phone).performClick()
        assertEquals("tel:075500000001", shadowOf(app).nextStartedActivity.dataString)
        mapScreen.findViewById<View>(R.id.text_detail).performClick()
        assertEquals("about:blank", shadowOf(app).nextStartedActivity.getStringExtra(WebActivity.URL))

        // The list screen is still alive under the map screen, so its search box is used directly.
        val search = list.findViewById<EditText>(R.id.edit_search_name)
        search.setText("")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // An empty search is refused with a toast and no request.
        assertEquals(app.getString(R.string.service_outlet_search_limit), ShadowToast.getTextOfLatestToast())
        search.setText("shekou")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The lowercase shekou matches Shekou Repair Shop, leaving one row.
        assertTrue(TestEnv.idle(10_000) { rows.adapter!!.itemCount == 1 })
        TestEnv.idle()
        assertEquals("Shekou Repair Shop", shown().single()[0])
    }

    // J47: using help opens the help page for the device's language and the bike's type.
    @Test
    fun usingHelpOpensHelpPage() {
        openService().findViewById<View>(R.id.cl_help).performClick()
        val web = follow(WebActivity::class.java)
        // The URL carries the device language and the bike's machine type.
        assertEquals("http://api.app.example/help?lang=en&machineType=WP-100", web.intent.getStringExtra(WebActivity.URL))
        assertEquals(app.getString(R.string.using_help_title), web.intent.getStringExtra(WebActivity.TITLE))
    }

    // J48: one-click repair is not available yet.
    @Test
    fun repairSaysNotAvailable() {
        openService().findViewById<View>(R.id.cl_repair).performClick()
        // The repair entry only shows a toast; no activity is checked.
        assertEquals(app.getString(R.string.undo_fun), ShadowToast.getTextOfLatestToast())
    }
}
