package com.norrerix.smartbike.map.baidu

import android.content.Intent
import android.net.Uri
import android.widget.Toast

import com.norrerix.smartbike.R
import com.norrerix.smartbike.map.base.INavigation
import com.norrerix.smartbike.utils.AppUtil
import com.norrerix.smartbike.utils.ContextUtil

object BNavigation : INavigation {
    override fun navigationTo(destName: String, destLat: Double, destLon: Double, navigationType: Int) {
        val context = ContextUtil.context

        val sb = StringBuffer()
        sb.append("baidumap://map/direction?")
        sb.append("mode=").append(getBaiduNavigationValue(navigationType))
        sb.append("&coord_type=").append("bd09ll")
        sb.append("&src=").append(AppUtil.getAppName(context))
        // The name is URI-encoded because it can contain spaces or reserved characters. The
        // coordinates are appended raw, e.g. 39.9 and 116.4 give "latlng:39.9,116.4".
        sb.append("&destination=name:").append(Uri.encode(destName))
        sb.append("|latlng:").append(destLat).append(",").append(destLon)

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()))
        // Limits the intent to the Baidu Maps package, so no other app that handles the URI is
        // offered.
        intent.`package` = "com.baidu.BaiduMap"
        // This flag lets startActivity work when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (AppUtil.isInstallApp(context, "com.baidu.BaiduMap")) {
            context.startActivity(intent)
        } else {
            Toast.makeText(context, R.string.baidu_map_not_install, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Any value other than the four constants falls back to "riding", the same as RIDING.
     */
    private fun getBaiduNavigationValue(navigationType: Int): String {
        return when (navigationType) {
            INavigation.NavigationType.WALKING -> "walking"
            INavigation.NavigationType.RIDING -> "riding"
            INavigation.NavigationType.TRANSIT -> "transit"
            INavigation.NavigationType.DRIVING -> "driving"
            else -> "riding"
        }
    }
}
