/*
 * Carries the rationale dialog's choice back to PermissionFragment through a weak reference, so a
 * pending dialog does not keep the fragment alive; once it is collected, both calls do nothing.
 */
package com.norrerix.smartbike.fragment

import java.lang.ref.WeakReference

import permissions.dispatcher.PermissionRequest

internal class PermissionFragmentRequestPermissionRequest(target: PermissionFragment) : PermissionRequest {
    private val weakTarget: WeakReference<PermissionFragment> = WeakReference(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        target.requestPermissions(PERMISSION_REQUEST, REQUEST_REQUEST)
    }

    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.onLocateDenied()
    }
}
