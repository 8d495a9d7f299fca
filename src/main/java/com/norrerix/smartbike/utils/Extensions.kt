/*
 * Makes an activity draw full screen according to API level and creates BindLoader delegates for
 * activity extras and fragment arguments.
 */
package com.norrerix.smartbike.utils

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

fun Activity.fullScreen() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        // From Lollipop on, the layout extends under the status bar, and the transparent status
        // bar colour only works with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else {
            val attrs = window.attributes
            // On KitKat the translucent-status flag is ORed into the existing flags so they are
            // kept.
            attrs.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or attrs.flags
            window.attributes = attrs
        }
    } else {
        // Below KitKat the title and status bar are hidden, and requestWindowFeature must run
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }
}

/**
 * T is the extra's type, given explicitly or taken from the property. key names the extra to read.
 */
fun <T> Activity.bindExtra(key: String): BindLoader<Activity, T> = BindLoader<Activity, T>(key)

/**
 * Overloads for support-library and framework fragments, where U is the owning type.
 */
fun <U, T : Any> android.support.v4.app.Fragment.bindArgument(key: String): BindLoader<U, T> = BindLoader<U, T>(key)

fun <U, T : Any> android.app.Fragment.bindArgument(key: String): BindLoader<U, T> = BindLoader<U, T>(key)
