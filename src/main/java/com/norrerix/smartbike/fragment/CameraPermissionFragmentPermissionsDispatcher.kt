@file:JvmName("CameraPermissionFragmentPermissionsDispatcher")

package com.norrerix.smartbike.fragment

import permissions.dispatcher.PermissionUtils

/**
 * Every permission in this array must be granted before request runs.
 */
internal val PERMISSION_REQUEST ={arrayOf( android.Manifest.permission.CAMERA)}()

/**
 * Matched in onRequestPermissionsResult to pick out this fragment's request.
 */
internal val REQUEST_REQUEST = 0

fun CameraPermissionFragment.requestWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(activity, *PERMISSION_REQUEST)) {
        request()
    } else {
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_REQUEST)) {
            showRationaleForLocate(CameraPermissionFragmentRequestPermissionRequest(this))
        } else {
            requestPermissions(PERMISSION_REQUEST, REQUEST_REQUEST)
        }
    }
}

fun CameraPermissionFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_REQUEST -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                request()
            } else {
                // A denial with no rationale to show means the user chose never to be asked again.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_REQUEST)) {
                    onLocateNeverAskAgain()
                } else {
                    onLocateDenied()
                }
            }
        }
    }
}
