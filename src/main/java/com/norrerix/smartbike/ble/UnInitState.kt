package com.norrerix.smartbike.ble

/**
 * Idle state whose doAction and cancel do nothing.
 */
object UnInitState : IBleState {
    override fun doAction() {
    }

    override fun cancel() {
    }

}
