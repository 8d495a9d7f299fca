package com.norrerix.smartbike.utils

import android.app.Activity
import android.content.res.Resources
import android.os.Build
import android.view.View
import android.view.WindowManager

object StatusBarUtil {

    /**
     * The system's status bar height in pixels, 0 if the system does not define it.
     */
    fun getStatusBarHeight(res: Resources): Float {
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) res.getDimension(id) else 0f
    }

    fun setStatusBarColor(activity: Activity, color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            activity.window.statusBarColor = color
        }
    }

    /**
     * Dark status bar icons, for a light status bar (Android M and later).
     */
    fun lightStatusBar(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = activity.window.decorView
            decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }
}
