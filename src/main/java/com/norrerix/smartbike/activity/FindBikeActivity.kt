/*
 * Runs the find-bike screen: it shows an estimated distance from the presenter's RSSI readings and
 * sends the bell command when the find button is tapped. RSSI reading and a pulsing scale
 * animation start together in onStart and stop together in onStop, and onDestroy cancels the
 * animation. The presenter observes the lifecycle and reports through the FindBikeContract.View
 * callbacks, which update the distance text, dismiss the loading dialog and toast results. Apollo
 * receivers refresh the button's visibility and the title when the shared Glob state changes.
 */
package com.norrerix.smartbike.activity

import android.animation.Animator
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.lsxiao.apollo.core.annotations.Receive
import com.norrerix.inventorycar.base.BaseActivity
import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.R
import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.fragment.BleCheckFragment
import com.norrerix.smartbike.mvp.contract.FindBikeContract
import com.norrerix.smartbike.mvp.model.FunSettingModel
import com.norrerix.smartbike.mvp.presenter.FindBikePresenter
import de.hdodenhof.circleimageview.CircleImageView
import kotlin.math.absoluteValue
import kotlin.math.pow
import kotlin.math.roundToInt

class FindBikeActivity : BaseActivity(), FindBikeContract.View {
    private val presenter = FindBikePresenter(this)
    /**
     * Lazy because ScaleAnimator's init calls findViewById, which needs the content view; the
     * first access comes in onStart, after setContentView.
     */
    private val scaleAnimator by lazy { ScaleAnimator() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_bike)
        findViewById<TextView>(R.id.toolbar_title).text = createTitle()
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.icon_back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        lifecycle.addObserver(presenter)
        updateFunBtn()
        findViewById<Button>(R.id.button_find_bike).setOnClickListener { findBike() }
        (supportFragmentManager.findFragmentById(R.id.fragment_ble_check) as BleCheckFragment).check { }
    }

    override fun onStart() {
        super.onStart()
        startReadRssi()

    }

    override fun onStop() {
        super.onStop()
        stopReadRssi()
    }

    override fun onDestroy() {
        super.onDestroy()
        scaleAnimator.cancelAnimate()
    }

    private fun startReadRssi() {
        presenter.startReadRssi()
        scaleAnimator.startAnimate()
    }

    private fun stopReadRssi() {
        presenter.stopReadRssi()
        scaleAnimator.stopAnimate()
    }

    @Receive("VEHICLE_STATE_UPDATE", "FUN_SETTING_UPDATE")
    fun updateFunBtn() {
        val funCodes = Glob.funCodes
        // The button shows only when the bell function is both enabled in FunSettingModel and
        // listed in Glob.funCodes; otherwise it is GONE.
        val visibleFlag = if (FunSettingModel.isFunEnable(Constant.FunCode.BEL_COMMAND) && funCodes.contains(Constant.FunCode.BEL_COMMAND)) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.button_find_bike).visibility = visibleFlag
    }

    @Receive("CURRENT_MACHINE_NO_CHANGE")
    fun onMachineNOChange() {
        findViewById<TextView>(R.id.toolbar_title).text = createTitle()
    }

    private fun createTitle(): String {
        // With a current machine number the title is the find_bike string, a space and that
        // number; without one it is find_bike alone.
        return Glob.curMachineNo?.let { getString(R.string.find_bike) + " " + it} ?: getString(R.string.find_bike)
    }

    override fun onReadRssiSuccess(rssi: Int) {
        findViewById<TextView>(R.id.text_distance).text = "${(calcDistByRSSI(rssi).roundToInt())}m"
    }

    // Estimates the distance in metres from the signal strength
    private fun calcDistByRSSI(rssi: Int): Double {
        // The exponent is (|rssi| - 59) / 20, so rssi -59 gives 10^0 = 1, -79 gives 10 and -49
        // gives about 0.32, which the caller rounds to 0m.
        return 10.0.pow((rssi.absoluteValue - 59) / (10.0 * 2))
    }

    override fun onReadRssiFailed() {
        findViewById<TextView>(R.id.text_distance).text = "--m"
    }

    private fun findBike() {
        // A null machine number becomes an empty string, so check rejects it with a toast and no
        // command is sent.
        val machineNO = Glob.curMachineNo ?: ""
        if (!check(machineNO)) {
            return
        }
        // The dialog stays up until the first state change out of STATE_INIT, or until a failure
        // reaches showErrMsg.
        loadingDialogHelper.show()
        presenter.findBike(machineNO)
    }

    private fun check(machineNO: String): Boolean {
        val isNullOrEmpty = machineNO.isNullOrEmpty()
        if (isNullOrEmpty) {
            Toast.makeText(this, R.string.has_not_bike, Toast.LENGTH_SHORT).show()
        }
        return !isNullOrEmpty
    }

    override fun onFindBikeStateChange(preState: Int, newState: Int) {
        onCommandStateChange(getString(R.string.bell), preState, newState)
    }

    private fun onCommandStateChange(commandName: String, preState: Int, newState: Int) {
        // The loading dialog is dismissed only on the transition out of STATE_INIT; later state
        // changes only toast.
        if (preState == Constant.CommandState.STATE_INIT) {
            loadingDialogHelper.dismiss()
        }
        // Any new state other than STATE_SEND_SUCCESS is reported with the op_success text.
        val msg = if (newState == Constant.CommandState.STATE_SEND_SUCCESS) {
            getString(R.string.send_success, commandName)
        } else {
            getString(R.string.op_success, commandName)
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    override fun onFindBikeFailed(desc: String) {
        showErrMsg(getString(R.string.op_failed_with_reason, getString(R.string.bell), desc))
    }

    override fun showErrMsg(message: String) {
        loadingDialogHelper.dismiss()
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Loops the view_animate image between 2x and 1x scale on the view's ViewPropertyAnimator, and
     * tracks through the listener callbacks whether a run is under way.
     */
    inner class ScaleAnimator: Animator.AnimatorListener {
        private var isAnimateStarted = false
        private var enable = false

        init {
            // View.animate returns the same animator for a view each time, so this listener stays
            // attached for every later animation.
            findViewById<CircleImageView>(R.id.view_animate).animate().setListener(this)
        }

        fun startAnimate() {
            enable = true
            // The end action starts the next cycle only while enable stays true, so stopAnimate
            // ends the loop.
            onceAnimate { if (enable) startAnimate() }
        }

        /**
         * Only clears the flag: a cycle in progress still finishes, because zoomIn's end action
         * always starts zoomOut, so the view ends back at 1x scale.
         */
        fun stopAnimate() {
            enable = false
        }

        fun cancelAnimate() {
            enable = false
            // Cancelling stops the current animation at once and its end action does not run, so
            // the loop ends even if the view is left scaled.
            findViewById<CircleImageView>(R.id.view_animate).animate().cancel()
        }

        private fun onceAnimate(endAction: () -> Unit) {
            // Returns without animating when the loop is disabled or the listener has flagged a
            // run as started.
            if (!enable || isAnimateStarted) {
                return
            }
            zoomInAnimate {
                zoomOutAnimate(endAction)
            }
        }

        private fun zoomInAnimate(endAction: () -> Unit) {
            findViewById<CircleImageView>(R.id.view_animate).animate().cancel()
            findViewById<CircleImageView>(R.id.view_animate).animate().scaleX(2f).scaleY(2f)
                    .withEndAction { endAction() }
                    .start()
        }

        private fun zoomOutAnimate(endAction: () -> Unit) {
            findViewById<CircleImageView>(R.id.view_animate).animate().cancel()
            findViewById<CircleImageView>(R.id.view_animate).animate().scaleX(1f).scaleY(1f)
                    .withEndAction { endAction() }
                    .start()
        }

        override fun onAnimationRepeat(animation: Animator?) {

        }

        override fun onAnimationEnd(animation: Animator?) {
            // Both end and cancel clear the flag so onceAnimate can start another run.
            isAnimateStarted = false
        }

        override fun onAnimationCancel(animation: Animator?) {
            isAnimateStarted = false
        }

        override fun onAnimationStart(animation: Animator?) {
            isAnimateStarted = true
        }

    }
}
