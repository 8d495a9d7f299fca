/*
 * Thin wrappers that pass tag and message on to android.util.Log unchanged.
 */
package com.norrerix.smartbike.log

import android.util.Log

object Logger {

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
