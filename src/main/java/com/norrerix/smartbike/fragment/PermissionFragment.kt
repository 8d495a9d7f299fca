/*
 * Requests storage and both location permissions at startup through PermissionsDispatcher
 * annotations, behind a bare TextView. onActivityCreated starts the check,
 * onRequestPermissionsResult hands the answer to the dispatcher overload, and the annotated
 * methods are its outcomes: granted, rationale, denied or never ask again.
 */
package com.norrerix.smartbike.fragment

import android.Manifest
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.norrerix.smartbike.R
import com.norrerix.smartbike.base.BaseFragment

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
class PermissionFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return TextView(inflater.context)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Waits for the activity to exist, because the check reads the permission state through
        // activity.
        requestWithPermissionCheck()
    }

    /**
     * Runs when all three permissions are held, either at once or after a granted request.
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    fun request() {

    }

    /**
     * The dialog cannot be dismissed without a choice: Allow reissues the system request through
     * proceed, and Deny reaches onLocateDenied through cancel. Without a context no dialog
     * appears, and neither path runs.
     */
    @OnShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    fun showRationaleForLocate(request: PermissionRequest) {
        val context = context ?: return
        AlertDialog.Builder(context, R.style.MyDialog)
                .setPositiveButton(getString(R.string.allow)) { _: DialogInterface, _: Int -> request.proceed() }
                .setNegativeButton(getString(R.string.deny)) { _: DialogInterface, _: Int -> request.cancel() }
                .setCancelable(false)
                .setMessage(getString(R.string.permission_rationale))
                .show()
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    fun onLocateDenied() {
        val message = getString(R.string.permission_denied)
        val activity = activity
        if (activity != null) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        }
    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    fun onLocateNeverAskAgain() {
        val message = getString(R.string.permission_never_ask_again)
        val activity = activity
        if (activity != null) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Lets the base class see the result first, then passes the code and grant results on.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
    }

}
