// Stand-in for Umeng's MobclickAgent (com.umeng.analytics): page analytics, does nothing here.
package com.umeng.analytics

import android.content.Context

object MobclickAgent {
    @JvmStatic
    fun onResume(context: Context) {}

    @JvmStatic
    fun onPause(context: Context) {}
}
