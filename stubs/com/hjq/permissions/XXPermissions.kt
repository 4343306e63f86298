// Stand-in for XXPermissions (com.hjq.permissions, not served): checks the permissions, and requests
// the missing ones through the activity (a headless fragment), answering from the real result.
package com.hjq.permissions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

class XXPermissions private constructor(private val activity: FragmentActivity) {
    private val permissions = ArrayList<String>()
    private var interceptor: IPermissionInterceptor? = null

    fun permission(permission: String) = apply { permissions.add(permission) }

    /** Groups of permissions (the app passes arrayOf(anArray)), flattened. */
    fun permission(groups: Array<out Array<out String>>) = apply { groups.forEach { permissions.addAll(it) } }

    fun interceptor(interceptor: IPermissionInterceptor) = apply { this.interceptor = interceptor }

    /** Answers at once when all are granted; else lets the interceptor explain, then asks the system. */
    fun request(callback: OnPermissionCallback) {
        if (permissions.all { isGranted(activity, it) }) {
            callback.onGranted(ArrayList(permissions), true)
            return
        }
        val ask = {
            PermissionFragment.request(activity, permissions) { granted ->
                val denied = permissions.filter { granted[it] != true }
                if (denied.size < permissions.size) callback.onGranted(permissions - denied.toSet(), denied.isEmpty())
                if (denied.isNotEmpty()) {
                    callback.onDenied(denied, denied.any { !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) })
                }
            }
        }
        interceptor?.launchPermissionRequest(activity, permissions, ask) ?: ask()
    }

    companion object {
        @JvmStatic
        fun with(activity: FragmentActivity) = XXPermissions(activity)

        /**
         * MANAGE_EXTERNAL_STORAGE is no runtime permission: on Android 11+ it is the "all files access"
         * setting; before Android 11 it stands for READ_EXTERNAL_STORAGE.
         */
        internal fun isGranted(context: Context, permission: String): Boolean {
            if (permission == Manifest.permission.MANAGE_EXTERNAL_STORAGE) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                if (Environment.isExternalStorageManager()) return true
            }
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        }
    }
}
