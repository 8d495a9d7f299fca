/*
 * Contract for BLE states: doAction starts a state's work, cancel stops it.
 */
package com.norrerix.smartbike.ble

interface IBleState {
    fun doAction()
    fun cancel()
}
