package com.melrenia.des.common.permission

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import com.melrenia.des.utils.hasPermission

/**
 * Asks for one permission at a time: a granted one answers at once, else the system asks and the
 * screen hands its answer back (onRequestPermissionsResult). The scene is where the app asks from.
 */
class PermissionHelper private constructor() {
    private var pending: ((Boolean) -> Unit)? = null
    private var scene = 0

    /** True while the system is asking for a permission. */
    fun isRequesting(): Boolean = pending != null

    fun setScene(scene: Int) {
        this.scene = scene
    }

    fun request(activity: Activity, permission: String, result: (Boolean) -> Unit) {
        if (activity.hasPermission(permission)) return result(true)
        pending = result
        ActivityCompat.requestPermissions(activity, arrayOf(permission), REQUEST_CODE + scene)
    }

    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE + scene) return
        val result = pending ?: return
        pending = null
        result(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
    }

    companion object {
        private const val REQUEST_CODE = 0x5100
        private val instance = PermissionHelper()

        @JvmStatic
        fun getInstance(): PermissionHelper = instance
    }
}
