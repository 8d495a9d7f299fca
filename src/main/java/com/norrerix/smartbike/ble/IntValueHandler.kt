/*
 * Keeps the latest antiShake readings, dropping the oldest, and gives their integer average once
 * that many are held.
 */
package com.norrerix.smartbike.ble

class IntValueHandler(antiShake: Int) {
    private val values = ArrayList<Int>()
    private val cacheNum = antiShake
    private val validLimit = antiShake

    fun newValue(value: Int) {
        values.add(value)
        if (values.size > cacheNum) {
            values.removeAt(0)
        }
    }

    fun getHandleValue(): Int? {
        // After reset or at startup this returns null until antiShake values arrive.
        if (values.size < validLimit) {
            return null
        }
        var result = 0
        values.forEach {
            result += it
        }
        // Integer division truncates toward zero, e.g. readings -70 and -75 give -145 / 2 = -72.
        return result / values.size
    }

    fun reset() {
        values.clear()
    }
}
