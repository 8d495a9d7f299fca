/*
 * Plays back a bike's recorded track on a map for a chosen time range. A time dialog opens on its
 * own when a current machine number exists, and confirming it makes HistoryPresenter fetch track
 * points. onGetHistorySuccess stores those points and hands drawPathImpl to a
 * LifecycleEventDispatcher, whose onStart is called from the map-loaded callback. drawPathImpl
 * sets the seek bar range and draws the markers and the full line. Seek bar progress is the single
 * playback position: every change redraws the partial line and the car, whether the user drags the
 * bar or the timer in playCarPath advances it.
 */
package com.norrerix.smartbike.fragment

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import com.norrerix.smartbike.R
import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.base.BaseFragment
import com.norrerix.smartbike.bean.TrackPoint
import com.norrerix.smartbike.config.FlavorConfig
import com.norrerix.smartbike.dialog.TimeDialogFragment
import com.norrerix.smartbike.map.base.IBaseMap
import com.norrerix.smartbike.map.base.MarkerWrapper
import com.norrerix.smartbike.map.base.PolylineWrapper
import com.norrerix.smartbike.map.bean.LatLng
import com.norrerix.smartbike.map.listener.OnMapLoadedCallback
import com.norrerix.smartbike.mvp.contract.HistoryContract
import com.norrerix.smartbike.mvp.model.BindInfoModel
import com.norrerix.smartbike.mvp.presenter.HistoryPresenter
import com.norrerix.smartbike.utils.LifecycleEventDispatcher
import com.norrerix.smartbike.utils.TimeFormatUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Predicate
import io.reactivex.rxkotlin.subscribeBy

import java.util.Date
import java.util.concurrent.TimeUnit

import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * Implements HistoryContract.View so the presenter can report results back through showErrMsg and
 * onGetHistorySuccess.
 */
class PlayBackFragment : BaseFragment(), HistoryContract.View {//地图上的轨迹回放
    /**
     * 地图基本对象
     */
    protected lateinit var map: IBaseMap

    /**
     * 当前是否是轨迹回放播放中的状态
     */
    @Volatile
    internal var playing = false
    /**
     * 拖动seekBar前的播放状态 用于拖动结束后恢复播放
     */
    @Volatile
    private var lastStatus = false
    private var disposable: Disposable? = null
    /**
     * 播放倍速
     */
    @Volatile
    private var speedRate = 800L//默认中速 500为高速 800为中速 1000为低速

    /**
     * One instance is reused for every open, so the isAdded/isResumed check in the time button
     * handler can tell whether it is already showing.
     */
    internal val dialog by lazy { TimeDialogFragment.newInstance() }

    internal val presenter = HistoryPresenter(this)
    /**
     * Raw track from the last successful fetch; drawPathImpl copies it into positions and derives
     * points from it.
     */
    private var path = listOf<TrackPoint>()
    /**
     * 用于轨迹回放的线条
     */
    private var lines: PolylineWrapper? = null
    /**
     * 轨迹回放时小车的位置
     */
    private var carMarker: MarkerWrapper? = null
    /**
     * 用于绘制轨迹的点
     */
    private var points = listOf<LatLng>()
    /**
     * 轨迹点信息 用于显示当前位置的时间、速度和方向
     */
    private var positions = listOf<TrackPoint>()

    private var detailMenu: MenuItem? = null
    /**
     * Read once on first access; when it is null, the time dialog is not opened automatically and
     * a confirmed time range fetches nothing.
     */
    internal val machineNo: String? by lazy { Glob.curMachineNo }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_play_back, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as? AppCompatActivity)?.run activity@ {
            setSupportActionBar(findViewById(R.id.toolbar))
            supportActionBar?.setDisplayShowTitleEnabled(false)
            findViewById<TextView>(R.id.toolbar_title).text = BindInfoModel.getBindName(machineNo)
            findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.icon_back)
            findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
                activity?.finish()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {//view创建完成回调
        super.onViewCreated(view, savedInstanceState)
        // map is lateinit and assigned only here, so onResume, onPause and onDestroy depend on
        // this having run first.
        map = FlavorConfig.mapFactory.createMap(requireView().findViewById<FrameLayout>(R.id.fl_map), savedInstanceState)//在fl_map中创建地图
        requireView().findViewById<SeekBar>(R.id.seekBar_trace).run {//轨迹回放进度条
            // A max of 0 keeps the bar inert until drawPathImpl sets a range from a loaded track.
            progress = 0
            max = 0
        }
        // The dispatcher's onStart is called only from this callback, and displayPath queues
        // drawing on that dispatcher.
        map.setOnMapLoadedCallback(object : OnMapLoadedCallback {
            override fun onMapLoaded() {
                eventDispatcher.onStart()
            }
        })
        requireView().findViewById<ImageView>(R.id.image_control).onClick {//播放按钮  点击事件
            // The same button toggles playback: it stops a running timer or starts a new one from
            // the current progress.
            if (playing) {
                resetPlayStatus()
            } else {
                playing = true
                requireView().findViewById<ImageView>(R.id.image_control).setImageResource(R.drawable.icon_play)
                playCarPath()
            }
        }
        requireView().findViewById<TextView>(R.id.text_time_reset).onClick {//选择时间按钮 显示时间选择对话框  点击事件
            // Clearing playing without disposing lets takeWhile end the timer on its next tick,
            // and the timer's onComplete then resets the icon.
            playing = false
            requireView().findViewById<ImageView>(R.id.image_control).setImageResource(R.drawable.icon_stop)
            // Prevents a second show while the dialog is already attached.
            if (!dialog.isAdded && !dialog.isResumed) {
                dialog.setOnTimeConfirmListener(object : TimeDialogFragment.onTimeConfirmListener {
                    override fun onTimeConfirm(date: String, startTime: String, endTime: String) {
                        machineNo?.let {
                            loadingDialogHelper?.show(false)
                            // Date and times arrive as separate strings and are joined before
                            // parsing; .time passes the range to the presenter as epoch
                            // milliseconds.
                            val startDate = TimeFormatUtil.parseDateTime("$date $startTime")
                            val endDate = TimeFormatUtil.parseDateTime("$date $endTime")
                            presenter.getHistory(it, startDate.time, endDate.time)
                        }
                    }
                })
                dialog.show(childFragmentManager, null)
            }
        }
        requireView().findViewById<TextView>(R.id.text_play_speed).onClick {
            nextRate()
        }
        requireView().findViewById<TextView>(R.id.image_mapType).onClick {
            // Only types 1 and 2 are swapped; any other value is left unchanged.
            when (map.mapType) {
                1 -> {
                    map.mapType = 2
                }
                2 -> {
                    map.mapType = 1
                }
            }
        }
        // Stops playback and rewinds to the start before the track is queued for redrawing.
        requireView().findViewById<CheckBox>(R.id.checkbox_filter).setOnCheckedChangeListener { _, _ ->
            resetPlayStatus()
            requireView().findViewById<SeekBar>(R.id.seekBar_trace).progress = 0
            displayPath()
        }
        requireView().findViewById<SeekBar>(R.id.seekBar_trace).setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Runs for user drags and for timer increments alike, so both paths redraw the
                // line and the car the same way.
                drawCarPath()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // Remembers whether playback was running so that onStopTrackingTouch can resume it
                // after the drag.
                lastStatus = playing
                resetPlayStatus()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                playing = lastStatus
                if (playing) {
                    requireView().findViewById<ImageView>(R.id.image_control).setImageResource(R.drawable.icon_play)
                    playCarPath()
                }
            }

        })
        // Opens the time dialog right away so that a track is requested as soon as the screen
        // appears.
        if (machineNo != null) {
            requireView().findViewById<TextView>(R.id.text_time_reset)
                    .performClick()
        }
    }

    private fun resetPlayStatus() {
        // Disposing stops the timer at once, without waiting for takeWhile on the next tick.
        disposable?.dispose()
        playing = false
        requireView().findViewById<ImageView>(R.id.image_control).setImageResource(R.drawable.icon_stop)
    }

    private fun drawCarPath() {
        lines?.let {
            val seekBar = requireView().findViewById<SeekBar>(R.id.seekBar_trace)
            // Progress p needs points up to index p + 1; with a max of points.size - 2 this guard
            // only matters if progress and points disagree.
            if (seekBar.progress > points.size - 2) {
                return
            }
            // At the start nothing has been travelled yet, so the line and the car stay hidden.
            if (seekBar.progress == 0) {
                it.isVisible = false
                carMarker?.isVisible = false
                return
            }
            if (!it.isVisible) {
                it.isVisible = true
            }
            // The first p + 2 points are drawn; with 5 points (max 3) and progress 2 the line
            // covers points 0..3 and the car stands on point 3.
            val path = points.subList(0, seekBar.progress + 2)
            it.points = path
            map.moveTo(path.last())
            updateCar(path.last())
            showCurPositionInfo()
        }
    }

    private fun playCarPath() {
        // Ticks come every 100 ms, and the filter passes tick i only when i * 100 is a multiple of
        // speedRate. At 800 that is ticks 0, 8, 16…, so there is one step every 800 ms, with the
        // first step immediately. Each passing tick advances the progress by one, and takeUntil
        // completes the stream once progress reaches max.
        disposable = Observable.interval(0, 100, TimeUnit.MILLISECONDS)
                .takeWhile { playing }
                .filter { it * 100 % speedRate == 0L }
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(Predicate { requireView().findViewById<SeekBar>(R.id.seekBar_trace).let { it.progress >= it.max } })
                .doOnNext { lines?.run { if (isVisible) null else this }?.isVisible = true }
                .subscribeBy(
                        onComplete = {
                            playing = false
                            requireView().findViewById<ImageView>(R.id.image_control).setImageResource(R.drawable.icon_stop)
                        },
                        onNext = {
                            requireView().findViewById<SeekBar>(R.id.seekBar_trace).let {
                                // Setting progress fires onProgressChanged, which moves the line
                                // and the car.
                                it.progress = it.progress + 1
                            }
                        }
                )
    }

    private fun showCurPositionInfo() {
        // The car stands on point progress + 1 (see drawCarPath); getOrNull leaves the labels
        // unchanged when there is no point at that index.
        positions.getOrNull(requireView().findViewById<SeekBar>(R.id.seekBar_trace).progress + 1)?.let {
            requireView().findViewById<TextView>(R.id.text_time).text = it.stamp?.run { TimeFormatUtil.formatDateTime(Date(this)) }
            requireView().findViewById<TextView>(R.id.text_speed).text = "${it.speed}"
            requireView().findViewById<TextView>(R.id.text_direction).text = it.getDisplayDirection()
        }
    }

    @Synchronized
    private fun nextRate() {
        // Cycles medium (800) → high (500) → slow (1000) → medium and updates the label to match.
        when (speedRate) {
            500L -> {
                speedRate = 1000L
                requireView().findViewById<TextView>(R.id.text_play_speed).text = getString(R.string.speed_slow)
            }
            800L -> {
                speedRate = 500L
                requireView().findViewById<TextView>(R.id.text_play_speed).text = getString(R.string.speed_high)
            }
            1000L -> {
                speedRate = 800L
                requireView().findViewById<TextView>(R.id.text_play_speed).text = getString(R.string.speed_medium)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        map.onResume()
    }

    override fun onPause() {
        super.onPause()
        map.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        map.onDestroy()
        // Clearing playing also makes takeWhile refuse any tick already in flight.
        playing = false
        disposable?.dispose()
    }

    override fun showErrMsg(message: String) {//错误提示toast 和关闭 对话框
        loadingDialogHelper?.dismiss()
        activity?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }
    }

    override fun onGetHistorySuccess(trackPoints: List<TrackPoint>) {//请求历史轨迹成功回调
        loadingDialogHelper?.dismiss()
        // Removes the previous track's markers and line before the new points are stored.
        map.clear()
        path = trackPoints
        resetPlayStatus()
        requireView().findViewById<SeekBar>(R.id.seekBar_trace).progress = 0
        displayPath()
    }

    private fun updateCar(position: LatLng) {//移动小车的位置和控制小车的显示隐藏
        carMarker?.let { marker ->
            if (!marker.isVisible) {
                marker.isVisible = true
            }
            marker.position = position
            // The bike icon is re-applied only when positions has an entry at the current progress
            // index.
            positions.getOrNull(requireView().findViewById<SeekBar>(R.id.seekBar_trace).progress)?.let {
                marker.setIcon(FlavorConfig.mapFactory.createResDescriptor(R.drawable.icon_map_bike))
            }
        }
    }

    private val drawPathRunnable = Runnable {

        this.drawPathImpl()

    }

    private val eventDispatcher = LifecycleEventDispatcher()

    /**
     * Key for the draw request on eventDispatcher.
     */
    private val drawPathEvent = 1

    private fun displayPath() {
        // Drawing goes through the dispatcher instead of calling drawPathImpl directly.
        eventDispatcher.putEvent(drawPathEvent, drawPathRunnable)
    }
    /**
     * 当返回设备历史轨迹后 该方法在地图上画出这些点和线
     */
    private fun drawPathImpl() {
        map.clear()
        positions = path
        points = positions.map { LatLng(it.latC, it.lonC) }
        showCurPositionInfo()
        detailMenu?.isVisible = points.size >= 2
        // A line needs at least two points; with 0 or 1 point the bar gets no range and a toast
        // reports that there is no track.
        if (points.size < 2) {
            requireView().findViewById<SeekBar>(R.id.seekBar_trace).max = 0
            activity?.let { Toast.makeText(it, getString(R.string.playback_no_track), Toast.LENGTH_SHORT).show() }
            return
        }
        // Each step adds one point beyond the first two, so 10 points give progress 0..8.
        requireView().findViewById<SeekBar>(R.id.seekBar_trace).max = points.size - 2
        map.createMarker(FlavorConfig.mapFactory.createMarkerOption()
                .position(points.first())
                .icon(FlavorConfig.mapFactory.createResDescriptor(R.drawable.icon_trace_start))
                .anchor(0.5f, getString(R.string.trace_start_end_anchor_v).toFloat())
                .zIndex(1f)
        )//起始位置点标记
        map.createMarker(FlavorConfig.mapFactory.createMarkerOption()
                .position(points.last())
                .icon(FlavorConfig.mapFactory.createResDescriptor(R.drawable.icon_trace_end))
                .anchor(0.5f, getString(R.string.trace_start_end_anchor_v).toFloat())
                .zIndex(1f)
        )//终点位置标记
        // The car marker starts hidden and appears only when drawCarPath runs with a progress
        // above 0.
        carMarker = map.createMarker(FlavorConfig.mapFactory.createMarkerOption()//小车的位置
                .position(points.first())
                .icon(FlavorConfig.mapFactory.createResDescriptor(R.drawable.icon_map_bike))
                .anchor(0.5f, 0.5f)
                .zIndex(2f)).apply { isVisible = false }
        lines = map.createPolyline(FlavorConfig.mapFactory.createPolylineOption()//画线
                .color(resources.getColor(R.color.colorAccent))
                .width(10)
                .points(points))
        map.fitMapView(points)
    }

    /**
     * Exact multiples of 45 get their own names, and values between them map to a neighbouring
     * name: for example, 30 gives north-east, 100 gives south-east and 250 gives
     * history_west_south. Negative values and values of 360 or more give an empty string.
     */
    fun TrackPoint.getDisplayDirection(): String =
            when {
                direction == 0 -> getString(R.string.history_north)
                direction == 45 -> getString(R.string.history_north_east)
                direction == 90 -> getString(R.string.history_east)
                direction == 135 -> getString(R.string.history_south_east)
                direction == 180 -> getString(R.string.history_south)
                direction == 225 -> getString(R.string.history_south_west)
                direction == 270 -> getString(R.string.history_west)
                direction == 315 -> getString(R.string.history_north_west)
                direction > 0 && direction < 45 -> getString(R.string.history_north_east)
                direction > 45 && direction < 90 -> getString(R.string.history_north_east)
                direction > 90 && direction < 135 -> getString(R.string.history_south_east)
                direction > 135 && direction < 180 -> getString(R.string.history_south_east)
                direction > 180 && direction < 225 -> getString(R.string.history_south_west)
                direction > 225 && direction < 270 -> getString(R.string.history_west_south)
                direction > 270 && direction < 315 -> getString(R.string.history_west_north)
                direction > 315 && direction < 360 -> getString(R.string.history_north_west)
                else -> ""

            }

}
