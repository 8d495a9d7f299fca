/*
 * Tracks the Bluetooth connection state for one machine number and swaps the state object when it
 * changes. Each real change in setState broadcasts BLE_STATE_CHANGE through Apollo, cancels the
 * current state object and runs the new one. STATE_CONNECT selects connectedState and every other
 * value selects connectingState. destroy cancels the current state and ends the TbitBle connection
 * and pending commands.
 */
package com.norrerix.smartbike.ble

import com.lsxiao.apollo.core.Apollo
import com.norrerix.smartbike.config.Constant
import com.norrerix.tbitblesdk.Bike.TbitBle

class BleContext(val machineNO: String) {
    private var state: Int = STATE_UNKNOWN
    private val connectingState: ConnectingState = ConnectingState(this, machineNO)
    private val connectedState: ConnectedState = ConnectedState(this)
    private var bleState: IBleState = UnInitState


    companion object {
        const val STATE_UNKNOWN = 0
        const val STATE_CONNECT = 1
        const val STATE_DISCONNECT = 2
    }

    init {
        // The fields above are already initialised, so a new context moves from STATE_UNKNOWN into
        // the connecting state and starts its action during construction.
        setState(STATE_DISCONNECT)
    }

    fun setState(state: Int) {
        // An unchanged value returns early, so no duplicate event is sent and no state is
        // restarted.
        if (this.state == state) {
            return
        }
        this.state = state
        Apollo.emit(Constant.Event.BLE_STATE_CHANGE)
        bleState.cancel()
        bleState = getBleState(state)
        bleState.doAction()
    }

    private fun getBleState(state: Int): IBleState {
        return when (state) {
            STATE_CONNECT -> connectedState
            else -> connectingState
        }
    }

    fun destroy() {
        bleState.cancel()
        TbitBle.disConnect()
        TbitBle.cancelAllCommand()
        if (this.state != STATE_DISCONNECT) {
            Apollo.emit(Constant.Event.BLE_STATE_CHANGE)
        }
    }

}
