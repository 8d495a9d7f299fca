/*
 * Looks up string resources, optionally formatted with arguments, through the Context that
 * ContextUtil holds, which is read again on every call.
 */
package com.norrerix.smartbike.utils

import android.content.Context
import android.support.annotation.StringRes

object ResUtil {
    private val context: Context
        get() = ContextUtil.context

    fun getString(@StringRes resId:Int): String = context.getString(resId)
    fun getString(@StringRes resId: Int, vararg formatArgs: Any?): String = context.getString(resId, *formatArgs)
}
