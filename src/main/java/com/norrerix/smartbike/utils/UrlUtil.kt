/*
 * Builds the help page address from a string resource, adding the service language and the machine
 * type as query parameters that Uri.Builder encodes.
 */
package com.norrerix.smartbike.utils

import android.content.Context
import android.net.Uri
import com.norrerix.smartbike.R
import com.norrerix.smartbike.config.FlavorConfig

object UrlUtil {
    fun getHelpUrl(context: Context, machineType: String): String {
        return Uri.parse(context.getString(R.string.using_help_url)).buildUpon()
                .appendQueryParameter("lang", FlavorConfig.Local.serviceLanguage)
                .appendQueryParameter("machineType", machineType)
                .toString()
    }
}
