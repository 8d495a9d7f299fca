/*
 * Holds the fragment weakly while its rationale dialog is pending, so a collected fragment turns
 * `proceed` and `cancel` into no-ops. `proceed` reuses the dispatcher's request code so the result
 * reaches its handler.
 */
package com.norrerix.smartbike.fragment

import java.lang.ref.WeakReference

import permissions.dispatcher.PermissionRequest

internal class CameraPermissionFragmentRequestPermissionRequest(target: CameraPermissionFragment) : PermissionRequest {
    private val weakTarget : WeakReference<CameraPermissionFragment> = WeakReference(target)
    override fun proceed() {
        weakTarget.get()?.requestPermissions(CAMERA_PERMISSION_REQUEST, CAMERA_REQUEST_REQUEST)
    }

    override fun cancel() {
        weakTarget.get()?.onCameraDenied()
    }
}
