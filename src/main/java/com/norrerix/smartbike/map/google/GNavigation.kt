/*
 * Starts navigation in the Google Maps app. navigationTo reads a context from ContextUtil and
 * turns the INavigation travel type into a mode letter through getGoogleNavigationValue. It then
 * builds a navigation URI from that letter and the destination coordinates, and sends it as a VIEW
 * intent bound to the Google Maps package. When AppUtil reports that package is not installed, a
 * short toast is shown and no activity is launched.
 */
package com.norrerix.smartbike.map.google

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.norrerix.smartbike.R
import com.norrerix.smartbike.map.base.INavigation
import com.norrerix.smartbike.utils.AppUtil
import com.norrerix.smartbike.utils.ContextUtil

object GNavigation : INavigation {
    override fun navigationTo(destName: String, destLat: Double, destLon: Double, navigationType: Int) {
        val context = ContextUtil.getContext()
        // Builds the Google Maps navigation URI; e.g. DRIVING to 22.5, 113.9 gives
        // "google.navigation:mode=d&q=22.5,113.9".
        val uri = StringBuffer("google.navigation:")
                .append("mode=")
                .append(getGoogleNavigationValue(navigationType))
                .append("&q=")
                .append(destLat)
                .append(",")
                .append(destLon)
        val mapIntent = Intent("android.intent.action.VIEW", Uri.parse(uri.toString()))
        // Binding the intent to the Maps package stops other apps that handle the scheme from
        // receiving it. With the package set, startActivity throws ActivityNotFoundException if
        // Maps is not installed, so the install check below must come first.
        mapIntent.setPackage("com.google.android.apps.maps")
        // This flag lets startActivity run from a non-Activity context, such as an application
        // context; without it, that call throws.
        mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (AppUtil.isInstallApp(context, "com.google.android.apps.maps")){
            context.startActivity(mapIntent)
        }else{
            Toast.makeText(context, R.string.google_map_not_install, Toast.LENGTH_SHORT).show()
        }


    }

    /**
     * Google mode letters: DRIVING -> "d", WALKING -> "w", RIDING and every other value -> "b"
     * (bicycling).
     */
    private fun getGoogleNavigationValue(navigationType: Int) =
            when (navigationType) {
                INavigation.NavigationType.DRIVING -> {
                    "d"
                }
                INavigation.NavigationType.RIDING -> {
                    "b"
                }
                INavigation.NavigationType.WALKING -> {
                    "w"
                }
                else -> {
                    "b"
                }
            }
}
