/*
 * Wraps a camera permission request in a headless fragment so that the caller's callback runs only
 * once the permission is held. `requestPermission` stores the callback and hands off to the
 * generated-style dispatcher extension, which calls back into the annotated methods here. It runs
 * `request` on a grant, `showRationaleForCamera` before a re-ask, and one of the two toast
 * handlers on a refusal. A denial never invokes the success callback.
 */
package com.norrerix.smartbike.fragment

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
class CameraPermissionFragment : BaseFragment() {

    /**
     * Starts as a no-op, so a grant with no prior `requestPermission` call does nothing.
     */
    private var successCallback: () -> Unit = {}

    // Headless fragment: the view is only a placeholder
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return TextView(inflater.context)
    }

    /**
     * The callback may run synchronously inside this call when the permission is already granted.
     */
    fun requestPermission(successCallback: () -> Unit) {
        this.successCallback = successCallback
        requestWithPermissionCheck()
    }

    @NeedsPermission(android.Manifest.permission.CAMERA)
    fun request() {
        successCallback.invoke()
    }


    /**
     * Allow continues to the system permission prompt, while Deny routes to `onCameraDenied`
     * through the `PermissionRequest` wrapper; `context?.run` skips the dialog when the fragment
     * is detached.
     */
    @OnShowRationale(android.Manifest.permission.CAMERA)
    fun showRationaleForCamera(request: PermissionRequest) {
        context?.run {
            AlertDialog.Builder(this, R.style.MyDialog)
                    .setPositiveButton(getString(R.string.allow)) { _, _ ->
                        request.proceed()
                    }
                    .setNegativeButton(getString(R.string.deny)) { _, _ ->
                        request.cancel()
                    }
                    .setCancelable(false)
                    .setMessage(getString(R.string.camera_permission_rationale))
                    .show()
        }

    }

    @OnPermissionDenied(android.Manifest.permission.CAMERA)
    fun onCameraDenied() {
        val text = getString(R.string.permission_denied)
        activity?.run {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
        }
    }

    @OnNeverAskAgain(android.Manifest.permission.CAMERA)
    fun onCameraNeverAskAgain() {
        val text = getString(R.string.permission_never_ask_again)
        activity?.run {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The two-argument call resolves to the dispatcher extension rather than to this override, so
     * the grant result is routed to the annotated handlers.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
    }

}
