/*
 * Holds the application context set by init. getContext throws a Throwable when it is called
 * before init.
 */
package com.norrerix.smartbike.utils

import android.content.Context

object ContextUtil {

    @Volatile
    private var appContext: Context? = null

    /**
     * The same as getContext().
     */
    val context: Context
        @JvmName("context") get() = getContext()

    fun init(context: Context) {
        // Storing applicationContext means a passed activity is not retained.
        this.appContext = context.applicationContext
    }

    fun getContext(): Context {
        if (appContext == null) {
            throw Throwable("have you init ContextUtil")
        }
        return appContext!!
    }
}
