// Stand-in for the Baidu Map SDK's initialiser (com.baidu.mapapi): a map view can be made only after it ran.
package com.baidu.mapapi

import android.content.Context

object SDKInitializer {
    internal var context: Context? = null

    @JvmStatic
    fun initialize(context: Context) {
        this.context = context.applicationContext
    }
}
