// Stand-in for XXPermissions (com.hjq.permissions, not served): runs before the system request.
package com.hjq.permissions

import android.app.Activity

interface IPermissionInterceptor {
    /** Called when [permissions] are to be requested; [proceed] makes the request. */
    fun launchPermissionRequest(activity: Activity, permissions: List<String>, proceed: () -> Unit)
}
