/*
 * Lets the user run diagnostic tests (all, current, voltage or power) on the currently selected
 * machine and shows their progress and status. Each test control reads Glob.curMachineNo,
 * validates it and hands it to TestPresenter, which reports back through the TestContract.View
 * callbacks. Those callbacks switch the screen between an idle layout and a running layout. The
 * presenter observes the fragment lifecycle from onViewCreated onward. A CURRENT_MACHINE_NO_CHANGE
 * event cancels the test and resets the screen.
 */
package com.norrerix.smartbike.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.lsxiao.apollo.core.annotations.Receive
import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.R
import com.norrerix.smartbike.base.BaseFragment
import com.norrerix.smartbike.mvp.contract.TestContract
import com.norrerix.smartbike.mvp.presenter.TestPresenter
import kotlinx.android.synthetic.main.fragment_test.*

class TestFragment : BaseFragment(), TestContract.View {
    companion object {
        fun newInstance() = TestFragment()
    }

    // Built along with the fragment, before any view exists, and tied to the lifecycle only once
    // the views are ready.
    private val presenter = TestPresenter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_test, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The synthetic view references need the inflated layout, so listeners are attached here
        // rather than in onCreateView.
        btn_test_all.setOnClickListener {
            testAll()
        }

        btn_test_cancel.setOnClickListener {
            cancelTest()
        }

        ll_test_current.setOnClickListener {
            testCurrent()
        }

        ll_test_voltage.setOnClickListener {
            testVoltage()
        }
        ll_test_power.setOnClickListener {
            testPower()
        }

        lifecycle.addObserver(presenter)
        // Starts every new view in the idle layout with default status and progress text.
        resetUI()
    }

    private fun testAll() {
        // A null machine number becomes "", so the single empty check in check() rejects both
        // cases.
        val machineNO = Glob.curMachineNo ?: ""
        if (check(machineNO)) {
            presenter.testAll(machineNO)
        }
    }

    private fun testCurrent() {
        val machineNO = Glob.curMachineNo ?: ""
        if (check(machineNO)) {
            presenter.testCurrent(machineNO)
        }
    }

    private fun testVoltage() {
        val machineNO = Glob.curMachineNo ?: ""
        if (check(machineNO)) {
            presenter.testVoltage(machineNO)
        }
    }

    private fun testPower() {
        val machineNO = Glob.curMachineNo ?: ""
        if (check(machineNO)) {
            presenter.testPower(machineNO)
        }
    }

    private fun cancelTest() {
        presenter.cancelTest()
    }

    // Returns whether a test may start; "" shows the no-bike toast, if an activity is attached,
    // and returns false.
    private fun check(machineNO: String): Boolean {
        if (machineNO.isEmpty()) {
            activity?.apply {
                Toast.makeText(this, R.string.has_not_bike, Toast.LENGTH_SHORT).show()
            }
        }
        return machineNO.isNotEmpty()
    }

    override fun showErrMsg(message: String) {
        activity?.apply {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    // Hides test-all, shows cancel and disables the single tests, so these controls cannot start a
    // second test while one runs.
    override fun onTestStart() {
        disableTestBtn()
        tv_status.text = ""
    }

    @SuppressLint("SetTextI18n")
    override fun onTestProgressChange(progress: Long) {
        tv_progress.text = "$progress"
    }

    override fun onTestComplete(result: Int) {
        // Status is formatted from the good string, and the controls go back to the idle layout.
        tv_status.text = getString(R.string.bike_status, getString(R.string.good))
        enableTestBtn()
    }

    override fun onTestCancel() {
        resetUI()
    }

    // Asks the presenter to cancel, then resets the screen to idle, whether or not a test was
    // running.
    @Receive("CURRENT_MACHINE_NO_CHANGE")
    fun onMachineNoChange() {
        cancelTest()
        resetUI()
    }

    @SuppressLint("SetTextI18n")
    private fun resetUI() {
        tv_status.text = getString(R.string.bike_status, getString(R.string.default_state))
        tv_progress.text = getText(R.string.default_progress)
        enableTestBtn()
    }

    // Mirrors disableTestBtn; INVISIBLE rather than GONE keeps each button's space, so the layout
    // doesn't shift when they swap.
    private fun enableTestBtn() {
        btn_test_all.visibility = View.VISIBLE
        btn_test_cancel.visibility = View.INVISIBLE
        ll_test_current.isEnabled = true
        ll_test_voltage.isEnabled = true
        ll_test_power.isEnabled = true
    }

    private fun disableTestBtn() {
        btn_test_all.visibility = View.INVISIBLE
        btn_test_cancel.visibility = View.VISIBLE
        ll_test_current.isEnabled = false
        ll_test_voltage.isEnabled = false
        ll_test_power.isEnabled = false
    }
}
