package com.norrerix.smartbike.utils

import android.content.Context

object ContextUtil {

    @Volatile
    private var context: Context? = null

    fun init(context: Context) {
        // Keeps only the application context, so no Activity is held.
        this.context = context.applicationContext
    }

    fun getContext(): Context {
        // init must run before any call here, or this throws.
        if (context == null) {
            throw Throwable("have you init ContextUtil")
        }
        return context!!
    }
}
