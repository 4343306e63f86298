/*
 * Shows a dialog with the given title and message before a permission request, and starts the
 * request only from its one button; the dialog cannot be cancelled.
 */
package com.obmefen.pingfree.utils.xxperssion

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.hjq.permissions.IPermissionInterceptor

/** Explains a permission request ([title], [message]) before the system asks for it. */
class PermissionInterceptor(private val title: String, private val message: String) : IPermissionInterceptor {

    /**
     * proceed runs only from the positive button, since no other button is set.
     */
    override fun launchPermissionRequest(activity: Activity, permissions: List<String>, proceed: () -> Unit) {
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton("去授权") { _, _ -> proceed() }
            .show()
    }
}
