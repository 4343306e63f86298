// Stand-in for XXPermissions (com.hjq.permissions, not served): the headless fragment that makes the
// system request (and, for all files access, opens its settings page) and hands back the answers.
package com.hjq.permissions

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class PermissionFragment : Fragment() {
    private var permissions: List<String> = emptyList()
    private var onResult: ((Map<String, Boolean>) -> Unit)? = null
    private val answers = HashMap<String, Boolean>()

    private val runtime = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        for ((asked, granted) in result) answers[if (asked == READ && MANAGE in permissions) MANAGE else asked] = granted
        askStorageManager()
    }

    private val settings = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        answers[MANAGE] = XXPermissions.isGranted(requireContext(), MANAGE)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only MANAGE_EXTERNAL_STORAGE is special here: before Android 11 it becomes
        // READ_EXTERNAL_STORAGE, and after that it goes to its settings page. Every other
        // permission goes to the runtime request, whereas XXPermissions itself also opens settings
        // pages for its other special permissions.
        val asked = permissions.mapNotNull {
            when {
                it != MANAGE -> it
                Build.VERSION.SDK_INT < Build.VERSION_CODES.R -> READ
                else -> null
            }
        }
        if (asked.isEmpty()) askStorageManager() else runtime.launch(asked.toTypedArray())
    }

    private fun askStorageManager() {
        if (MANAGE in permissions && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
            !XXPermissions.isGranted(requireContext(), MANAGE)
        ) {
            settings.launch(Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + requireContext().packageName)))
        } else {
            if (MANAGE in permissions) answers[MANAGE] = XXPermissions.isGranted(requireContext(), MANAGE)
            finish()
        }
    }

    private fun finish() {
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        onResult?.invoke(answers)
    }

    companion object {
        private const val MANAGE = Manifest.permission.MANAGE_EXTERNAL_STORAGE
        private const val READ = Manifest.permission.READ_EXTERNAL_STORAGE

        fun request(activity: FragmentActivity, permissions: List<String>, onResult: (Map<String, Boolean>) -> Unit) {
            val fragment = PermissionFragment()
            fragment.permissions = permissions
            fragment.onResult = onResult
            activity.supportFragmentManager.beginTransaction().add(fragment, "XXPermissions").commitAllowingStateLoss()
        }
    }
}
