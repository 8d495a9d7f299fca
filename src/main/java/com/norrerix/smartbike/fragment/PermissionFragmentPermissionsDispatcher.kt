/*
 * Extension functions that drive PermissionFragment's permission flow with one shared request code
 * and permission list. The check calls request when all are held, shows the rationale when the
 * system suggests it, and otherwise asks directly.
 */
@file:JvmName("PermissionFragmentPermissionsDispatcher")

package com.norrerix.smartbike.fragment

import android.Manifest

import permissions.dispatcher.PermissionUtils

internal const val REQUEST_REQUEST = 1

internal val PERMISSION_REQUEST = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

fun PermissionFragment.requestWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(activity, *PERMISSION_REQUEST)) {
        request()
    } else {
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_REQUEST)) {
            showRationaleForLocate(PermissionFragmentRequestPermissionRequest(this))
        } else {
            requestPermissions(PERMISSION_REQUEST, REQUEST_REQUEST)
        }
    }
}

fun PermissionFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        // All entries must be granted. A refusal with no rationale left counts as never ask again,
        // and any other refusal counts as plain denial. Other request codes are ignored.
        REQUEST_REQUEST -> if (PermissionUtils.verifyPermissions(*grantResults)) {
            request()
        } else {
            if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_REQUEST)) {
                onLocateNeverAskAgain()
            } else {
                onLocateDenied()
            }
        }
        else -> {
        }
    }
}
