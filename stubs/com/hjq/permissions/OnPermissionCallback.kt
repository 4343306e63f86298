// Stand-in for XXPermissions (com.hjq.permissions, not served): the answer to a permission request.
package com.hjq.permissions

interface OnPermissionCallback {
    /** The granted ones; [allGranted] when none was denied. */
    fun onGranted(permissions: List<String?>, allGranted: Boolean)

    /** The denied ones; [doNotAskAgain] when the system will not ask for one of them again. */
    fun onDenied(permissions: List<String?>, doNotAskAgain: Boolean)
}
