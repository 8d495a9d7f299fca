// Stand-in for PermissionsDispatcher's PermissionUtils (permissions.dispatcher): permission checks on the support library.
package permissions.dispatcher

import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat

object PermissionUtils {

    /**
     * True when the context holds every permission; a null context holds none.
     */
    @JvmStatic
    fun hasSelfPermissions(context: Context?, vararg permissions: String): Boolean =
            context != null && permissions.all {
                ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
            }

    @JvmStatic
    fun shouldShowRequestPermissionRationale(fragment: Fragment, vararg permissions: String): Boolean =
            permissions.any { fragment.shouldShowRequestPermissionRationale(it) }

    /**
     * True when there is at least one result and all were granted.
     */
    @JvmStatic
    fun verifyPermissions(vararg grantResults: Int): Boolean =
            grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
}
