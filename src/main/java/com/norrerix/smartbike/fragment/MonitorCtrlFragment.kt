/*
 * Shows a horizontally scrolling row of vehicle control buttons, shows only the ones whose
 * function is available, and passes taps on to the child CtrlFragment. The buttons' checked states
 * follow Glob.vehicleState and Glob.autoLock, and @Receive event handlers refresh them later.
 * onViewCreated sets button visibility, sizes the row items and links the scroll position to the
 * seek bar. It then calls init, which attaches the click listeners once per view and only after
 * login. Turning auto-lock on first waits for the result of BleCheckFragment's check.
 */
package com.norrerix.smartbike.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.CheckedTextView
import android.widget.SeekBar

import com.lsxiao.apollo.core.annotations.Receive
import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.R
import com.norrerix.smartbike.base.BaseFragment
import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.custom.ObservableHorizontalScrollView
import com.norrerix.smartbike.mvp.model.FunSettingModel

import org.jetbrains.anko.childrenSequence

class MonitorCtrlFragment : BaseFragment() {

    /**
     * Guards initImpl so that it runs once per view; onDestroyView clears it.
     */
    private var inited = false
    /**
     * Both child fragments are looked up on first use and then cached; the cast throws if the
     * layout has no such fragment.
     */
    private val bleCheckFragment: BleCheckFragment by lazy {
        childFragmentManager.findFragmentById(R.id.fragment_ble_check) as BleCheckFragment
    }
    private val ctrlFragment: CtrlFragment by lazy {
        childFragmentManager.findFragmentById(R.id.fragment_ctrl) as CtrlFragment
    }
    /**
     * The keys are function codes matched against FunSettingModel and Glob.funCodes. Each access
     * reads the current view, which must exist.
     */
    private val funBtnList: Map<String, CheckedTextView>
        get() = mapOf(
            Constant.FunCode.FINDCAR_COMMAND to view!!.findViewById<CheckedTextView>(R.id.tv_find_bike),
            Constant.FunCode.LAUNCH_COMMAND to view!!.findViewById<CheckedTextView>(R.id.tv_start_up),
            Constant.FunCode.LOCK_COMMAND to view!!.findViewById<CheckedTextView>(R.id.tv_lock),
            Constant.FunCode.UNLOCK_COMMAND to view!!.findViewById<CheckedTextView>(R.id.tv_unlock),
            Constant.FunCode.LIGHT_COMMAND to view!!.findViewById<CheckedTextView>(R.id.tv_headlight),
            Constant.FunCode.SADDLE_LOCK to view!!.findViewById<CheckedTextView>(R.id.tv_saddle_lock),
            Constant.FunCode.AUTO_LOCK to view!!.findViewById<CheckedTextView>(R.id.tv_auto_lock)
        )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_monitor_ctrl, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        updateFunBtn()
        resetItemWidth()
        bindSeekBar2ScrollView()
        init()
    }

    /**
     * Before layout the scroll view's width is still zero, so the sizing waits for the first
     * global layout and then removes its listener so it runs once. With a 1080px wide scroll view,
     * each item becomes 270px wide, so four fit on screen.
     */
    private fun resetItemWidth() {
        view!!.findViewById<ObservableHorizontalScrollView>(R.id.scroll_view).viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {

            override fun onGlobalLayout() {
                // Each item takes a quarter of the visible scroll width
                val width = view!!.findViewById<ObservableHorizontalScrollView>(R.id.scroll_view).width / 4
                view!!.findViewById<ObservableHorizontalScrollView>(R.id.scroll_view).getChildAt(0).childrenSequence().forEach { v ->
                    v.layoutParams.width = width
                }
                view!!.findViewById<ObservableHorizontalScrollView>(R.id.scroll_view).viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    /**
     * A button stays visible only if FunSettingModel enables its code and the code is also in
     * Glob.funCodes; otherwise it is GONE.
     */
    @Receive("VEHICLE_STATE_UPDATE", "FUN_SETTING_UPDATE")
    fun updateFunBtn() {
        val funCodes = Glob.funCodes
        funBtnList.forEach { (funCode, btn) ->
            val show = FunSettingModel.isFunEnable(funCode) && funCodes.contains(funCode)
            btn.visibility = if (show) View.VISIBLE else View.GONE
        }
        // The seek bar only matters when the row overflows, which with quarter-width items means
        // more than four visible buttons.
        view!!.findViewById<SeekBar>(R.id.seek_bar).visibility =
            if (funBtnList.values.filter { it.visibility == View.VISIBLE }.size > 4) View.VISIBLE else View.GONE
    }

    private fun bindSeekBar2ScrollView() {
        view!!.findViewById<ObservableHorizontalScrollView>(R.id.scroll_view).setScrollViewListener(object : ObservableHorizontalScrollView.ScrollViewListener {
            override fun onScrollChanged(
                scrollView: ObservableHorizontalScrollView?,
                x: Int,
                y: Int,
                oldX: Int,
                oldY: Int
            ) {
                // Converts the horizontal offset to a value from 0 to 10000 of the scrollable
                // range. With 1890px of content in a 1080px viewport, the range is 810px, so x =
                // 405 gives progress 5000.
                val scrollViewWidth = view!!.findViewById<ObservableHorizontalScrollView>(R.id.scroll_view).getChildAt(0).width
                val width = scrollViewWidth - view!!.findViewById<ObservableHorizontalScrollView>(R.id.scroll_view).width
                val progress = x.toFloat() / width * 10000
                val seekBar = view!!.findViewById<SeekBar>(R.id.seek_bar)
                seekBar.progress = progress.toInt()
            }

        })
    }

    /**
     * onViewCreated skips setup while logged out, so the LOGIN event tries it again.
     */
    @Receive("LOGIN")
    fun onLogin() {
        init()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A new view needs its own listeners, so init runs again for it.
        inited = false
    }

    private fun init() {
        // Runs at most once per view, whether triggered from onViewCreated or by a later LOGIN
        // event. This keeps the initial state sync and listener setup from repeating.
        if (Glob.isLogin && !inited) {
            inited = true
            initImpl()
        }
    }

    /**
     * Syncs the button states before attaching the listeners. Restoring auto-lock from Glob may
     * run the BLE check and end up unchecked.
     */
    private fun initImpl() {
        onVehicleStateUpdate()
        setAutoLock(Glob.autoLock)

        view!!.findViewById<CheckedTextView>(R.id.tv_find_bike).setOnClickListener {
            ctrlFragment.findBike()
        }
        view!!.findViewById<CheckedTextView>(R.id.tv_start_up).setOnClickListener {
            ctrlFragment.startUp()
        }
        view!!.findViewById<CheckedTextView>(R.id.tv_lock).setOnClickListener {
            ctrlFragment.lock()
        }
        view!!.findViewById<CheckedTextView>(R.id.tv_unlock).setOnClickListener {
            ctrlFragment.unlock()
        }
        view!!.findViewById<CheckedTextView>(R.id.tv_saddle_lock).setOnClickListener {
            ctrlFragment.unlockSaddle()
        }
        view!!.findViewById<CheckedTextView>(R.id.tv_headlight).setOnClickListener {
            onHeadlightClick()
        }
        view!!.findViewById<CheckedTextView>(R.id.tv_auto_lock).setOnClickListener {
            setAutoLock(!isAutoLock)
        }
    }

    /**
     * Picks the command from the button's current checked state. The button itself is not toggled
     * here; a later VEHICLE_STATE_UPDATE sets it.
     */
    private fun onHeadlightClick() {
        val ctv = view!!.findViewById<CheckedTextView>(R.id.tv_headlight)
        if (ctv.isChecked) {
            ctrlFragment.closeHeadlight()
        } else {
            ctrlFragment.openHeadlight()
        }
    }

    @Receive("VEHICLE_STATE_UPDATE")
    fun onVehicleStateUpdate() {
        val vehicleState = Glob.vehicleState
        // With no vehicle state, both lock and unlock stay unchecked. Otherwise exactly one of
        // them is checked, following state.lock.
        view!!.findViewById<CheckedTextView>(R.id.tv_lock).isChecked = vehicleState?.lock ?: false
        view!!.findViewById<CheckedTextView>(R.id.tv_unlock).isChecked = vehicleState?.lock == false
        view!!.findViewById<CheckedTextView>(R.id.tv_headlight).isChecked = vehicleState?.headlight ?: false
        setStartUp(vehicleState?.start ?: false)
    }

    private fun setStartUp(isStartUp: Boolean) {
        view!!.findViewById<CheckedTextView>(R.id.tv_start_up).isChecked = isStartUp
    }

    /**
     * The auto-lock checkbox is the source of truth for the toggle that its click listener
     * performs.
     */
    private val isAutoLock: Boolean
        get() = view!!.findViewById<CheckedTextView>(R.id.tv_auto_lock).isChecked

    /**
     * Turning auto-lock off applies at once. Turning it on waits for the BLE check and applies its
     * result, so a failed check leaves it off.
     */
    private fun setAutoLock(isAutoLock: Boolean) {
        if (!isAutoLock) {
            realSetAutoLock(false)
        } else {
            bleCheckFragment.check { success ->
                realSetAutoLock(success)
            }
        }
    }

    /**
     * Writes the view and Glob.autoLock together, so a later initImpl restores the same value.
     */
    private fun realSetAutoLock(isAutoLock: Boolean) {
        view!!.findViewById<CheckedTextView>(R.id.tv_auto_lock).isChecked = isAutoLock
        Glob.autoLock = isAutoLock
    }

    companion object {
        /**
         * Takes no arguments, because all state comes from Glob and the event handlers.
         */
        fun newInstance(): MonitorCtrlFragment {
            return MonitorCtrlFragment()
        }
    }
}
