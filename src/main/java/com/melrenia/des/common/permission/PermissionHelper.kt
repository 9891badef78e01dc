package com.melrenia.des.common.permission

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.melrenia.des.utils.hasPermission

/**
 * Asks the system for permissions through the activity's result registry: granted ones answer at
 * once. The scene is where the app asks from.
 */
class PermissionHelper private constructor() {
    private var pending = 0
    private var scene = 0

    /** True while the system is asking for a permission. */
    fun isRequesting(): Boolean = pending > 0

    fun setScene(scene: Int) {
        this.scene = scene
    }

    fun request(activity: Activity, permissions: Array<String>, result: (Boolean) -> Unit) {
        if (permissions.all { activity.hasPermission(it) }) return result(true)
        pending++
        var launcher: ActivityResultLauncher<Array<String>>? = null
        launcher = (activity as ComponentActivity).activityResultRegistry
            .register("permission$scene-${++requests}", ActivityResultContracts.RequestMultiplePermissions()) { granted ->
                launcher?.unregister()
                pending--
                result(permissions.all { granted[it] == true || activity.hasPermission(it) })
            }
        launcher.launch(permissions)
    }

    companion object {
        private var requests = 0
        private val instance = PermissionHelper()

        @JvmStatic
        fun getInstance(): PermissionHelper = instance
    }
}
