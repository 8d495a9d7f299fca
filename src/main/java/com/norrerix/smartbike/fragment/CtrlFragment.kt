/*
 * Handles the bike control actions. Each public action reads the current machine number from Glob
 * and shows a toast when it is empty. Otherwise it shows the loading dialog and passes the command
 * to CtrlPresenter. The presenter reports back through the CtrlContract.View callbacks. Every
 * state-change callback goes to onCommandStateChange, and every failure callback goes to
 * showErrMsg, so the dialog opened by an action is closed by whichever of the two arrives first.
 * Find-bike is the exception: it opens FindBikeActivity and never calls the presenter.
 */
package com.norrerix.smartbike.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.R
import com.norrerix.smartbike.activity.FindBikeActivity
import com.norrerix.smartbike.base.BaseFragment
import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.mvp.contract.CtrlContract
import com.norrerix.smartbike.mvp.presenter.CtrlPresenter
import com.norrerix.smartbike.utils.VibratorUtil
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class CtrlFragment : BaseFragment(), CtrlContract.View {
    /**
     * The presenter is built with this fragment as its view. It only receives lifecycle events
     * after onViewCreated registers it as an observer.
     */
    private val presenter = CtrlPresenter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // No layout is inflated; the fragment's whole view is a bare TextView made from the
        // inflater's context, and commands arrive through the public methods below.
        return TextView(inflater.context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycle.addObserver(presenter)
    }

    fun startUp() {
        // A null machine number becomes an empty string, so check only has to reject the empty
        // case. The dialog is shown only after the check passes, so a rejected action leaves
        // nothing to dismiss.
        val machineNO = Glob.curMachineNo ?: ""
        if (check(machineNO)) {
            loadingDialogHelper?.show()
            presenter.startUp(machineNO)
        }
    }

    fun shutdown() {
        val machineNO = Glob.curMachineNo ?: ""
        if (check(machineNO)) {
            loadingDialogHelper?.show()
            presenter.shutdown(machineNO)
        }
    }

    fun lock(){
        val machineNO = Glob.curMachineNo ?: ""
        if (check(machineNO)) {
            loadingDialogHelper?.show()
            presenter.lock(machineNO)
        }
    }

    fun unlock() {
        val machineNO = Glob.curMachineNo ?: ""
        if (check(machineNO)) {
            loadingDialogHelper?.show()
            presenter.unlock(machineNO)
        }
    }

    fun unlockSaddle() {
        val machineNO = Glob.curMachineNo ?: ""
        if (check(machineNO)) {
            loadingDialogHelper?.show()
            presenter.unlockSaddle(machineNO)
        }
    }

    fun openHeadlight() {
        val machineNO = Glob.curMachineNo ?: ""
        if (check(machineNO)) {
            loadingDialogHelper?.show()
            presenter.openHeadlight(machineNO)
        }
    }

    fun closeHeadlight() {
        val machineNO = Glob.curMachineNo ?: ""
        if (check(machineNO)) {
            loadingDialogHelper?.show()
            presenter.closeHeadlight(machineNO)
        }
    }

    fun findBike() {
        val machineNO = Glob.curMachineNo ?: ""
        if (check(machineNO)) {
            // Unlike the other actions, no loading dialog is shown and no presenter command is
            // sent here.
            activity?.startActivity<FindBikeActivity>()
        }
    }

    fun check(machineNO:String?):Boolean{
        // For example, Glob.curMachineNo null becomes "", this branch toasts has_not_bike, and the
        // caller does nothing further.
        return if(machineNO.isNullOrEmpty()){
            activity?.toast(R.string.has_not_bike)
            false
        }else{
            true
        }
    }

    override fun onFindBikeStateChange(preState: Int, newState: Int) {
        // Passing false means a completed find-bike neither refreshes the machine status nor
        // vibrates.
        onCommandStateChange(getString(R.string.find_bike), preState, newState, false)
    }

    override fun onFindBikeFailed(desc: String) {
        // The failure text is op_failed_with_reason filled with the command name and the
        // presenter's description; showErrMsg also closes the loading dialog.
        showErrMsg(getString(R.string.op_failed_with_reason,getString(R.string.find_bike), desc))
    }

    override fun onStartUpStateChange(preState: Int, newState: Int) {
        onCommandStateChange(getString(R.string.start_up), preState, newState, true)
    }

    override fun onStartUpFailed(desc: String) {
        showErrMsg(getString(R.string.op_failed_with_reason,getString(R.string.start_up), desc))
    }

    override fun onShutdownStateChange(preState: Int, newState: Int) {
        onCommandStateChange(getString(R.string.shutdown), preState, newState, true)
    }

    override fun onShutdownFailed(desc: String) {
        showErrMsg(getString(R.string.op_failed_with_reason,getString(R.string.shutdown), desc))
    }

    override fun onLockStateChange(preState: Int, newState: Int) {
        onCommandStateChange(getString(R.string.lock_bike), preState, newState, true)
    }

    override fun onLockFailed(desc: String) {
        showErrMsg(getString(R.string.op_failed_with_reason,getString(R.string.lock_bike), desc))
    }

    override fun onUnlockStateChange(preState: Int, newState: Int) {
        onCommandStateChange(getString(R.string.unlock_bike), preState, newState, true)
    }

    override fun onUnlockFailed(desc: String) {
        showErrMsg(getString(R.string.op_failed_with_reason,getString(R.string.unlock_bike), desc))
    }

    override fun onUnlockSaddleStateChange(preState: Int, newState: Int) {
        // Like find-bike, saddle unlock passes false, so it skips the status refresh and
        // vibration.
        onCommandStateChange(getString(R.string.unlock_saddle), preState, newState, false)
    }

    override fun onUnlockSaddleFailed(desc: String) {
        showErrMsg(getString(R.string.op_failed_with_reason,getString(R.string.unlock_saddle), desc))
    }

    override fun onOpenHeadlightStateChange(preState: Int, newState: Int) {
        onCommandStateChange(getString(R.string.open_headlight), preState, newState, true)
    }

    override fun onOpenHeadlightFailed(desc: String) {
        showErrMsg(getString(R.string.op_failed_with_reason,getString(R.string.open_headlight), desc))
    }

    override fun onCloseHeadlightStateChange(preState: Int, newState: Int) {
        onCommandStateChange(getString(R.string.close_headlight), preState, newState, true)
    }

    override fun onCloseHeadlightFailed(desc: String) {
        showErrMsg(getString(R.string.op_failed_with_reason,getString(R.string.close_headlight), desc))
    }

    // State 0 is the initial (loading) state, 1 means the command was sent, 2 means it was executed
    private fun onCommandStateChange(commandName: String, preState: Int, newState: Int, getMachineStateOnExecuteSuccess: Boolean) {
        // Only the transition that leaves the initial state closes the dialog. In a sequence init,
        // then sent, then executed, the second callback finds the dialog already dismissed.
        if (preState == Constant.CommandState.STATE_INIT) {
            loadingDialogHelper?.dismiss()
        }
        // Any new state other than send-success, including execute-success, gets the op_success
        // text. So a command that goes from sent to executed produces two toasts.
        val msg = if (newState == Constant.CommandState.STATE_SEND_SUCCESS) getString(R.string.send_success, commandName) else getString(R.string.op_success, commandName)
        activity?.toast(msg)
        // This flag is true for start-up, shutdown, lock, unlock and both headlight commands. For
        // those, reaching execute-success asks the presenter for fresh machine status and vibrates
        // the device.
        if(getMachineStateOnExecuteSuccess && newState == Constant.CommandState.STATE_EXECUTE_SUCCESS){
            presenter.getMachineStatusNow()
            VibratorUtil.vibrator()
        }
    }

    override fun showErrMsg(message: String) {
        // Dismissing here ends any pending action's loading state, whether the failure came from
        // the presenter or from elsewhere in the base class.
        loadingDialogHelper?.dismiss()
        activity?.toast(message)
    }
}
