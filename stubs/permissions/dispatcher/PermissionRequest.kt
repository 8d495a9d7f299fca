// Stand-in for PermissionsDispatcher's PermissionRequest (permissions.dispatcher): a pending request shown behind a rationale.
package permissions.dispatcher

interface PermissionRequest {
    fun proceed()

    fun cancel()
}
