// Stand-in for PermissionsDispatcher's annotations (permissions.dispatcher): they only mark the code that the checked-in dispatchers call.
package permissions.dispatcher

@Target(AnnotationTarget.CLASS)
annotation class RuntimePermissions

@Target(AnnotationTarget.FUNCTION)
annotation class NeedsPermission(vararg val value: String)

@Target(AnnotationTarget.FUNCTION)
annotation class OnShowRationale(vararg val value: String)

@Target(AnnotationTarget.FUNCTION)
annotation class OnPermissionDenied(vararg val value: String)

@Target(AnnotationTarget.FUNCTION)
annotation class OnNeverAskAgain(vararg val value: String)
