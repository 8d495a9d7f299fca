/*
 * Vibrates the device with a given or default pattern.
 */
package com.norrerix.smartbike.utils

import android.content.Context
import android.os.Vibrator

object VibratorUtil {
    private val defaultPattern = longArrayOf(100, 400, 100, 400)
    private val context get() = ContextUtil.context

    /**
     * The pattern alternates off and on times in milliseconds, and a repeat of -1 plays it once.
     */
    fun vibrator(pattern: LongArray = defaultPattern, repeat: Int = -1) {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(pattern, repeat)
    }
}
