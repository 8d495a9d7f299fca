/*
 * Decides whether the camera callback can run now, after a rationale, or after a system prompt,
 * and maps the prompt's result back onto the fragment's annotated handlers. Request code 0 links
 * the outgoing request to its result.
 */
@file:JvmName("CameraPermissionFragmentPermissionsDispatcher")

package com.norrerix.smartbike.fragment

import permissions.dispatcher.PermissionUtils

internal val CAMERA_PERMISSION_REQUEST = arrayOf(android.Manifest.permission.CAMERA)

internal val CAMERA_REQUEST_REQUEST = 0

fun CameraPermissionFragment.requestWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(activity, *CAMERA_PERMISSION_REQUEST)) {
        request()
    } else {
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *CAMERA_PERMISSION_REQUEST)) {
            showRationaleForCamera(CameraPermissionFragmentRequestPermissionRequest(this))
        } else {
            requestPermissions(CAMERA_PERMISSION_REQUEST, CAMERA_REQUEST_REQUEST)
        }
    }
}

fun CameraPermissionFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        CAMERA_REQUEST_REQUEST -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                request()
            } else {
                // A refusal with no rationale wanted is read as "never ask again"; otherwise it
                // counts as an ordinary denial.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *CAMERA_PERMISSION_REQUEST)) {
                    onCameraNeverAskAgain()
                } else {
                    onCameraDenied()
                }
            }
        }
    }
}
