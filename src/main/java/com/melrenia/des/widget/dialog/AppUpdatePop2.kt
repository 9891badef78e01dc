/*
 * Builds the update prompt on DefaultDialog from the version's text and name, and changes the
 * confirm action when the update is forced.
 */
package com.melrenia.des.widget.dialog

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.melrenia.des.common.model.APPVersionBean
import com.melrenia.des.utils.toBooleanNonNull

/**
 * Offers the new version: update opens its download; a forced update has no cancel and stays.
 */
class AppUpdatePop2(activity: Activity, private val info: APPVersionBean?) : DefaultDialog(activity) {
    init {
        val force = info?.force.toBooleanNonNull()
        val download = { info?.downloadUrl?.let { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) } }
        // isSingle = force hides the cancel button for a forced update.
        setContent(info?.content ?: "", "立即更新", isSingle = force) { download() }
        binding.tvDialogTitle.visibility = View.VISIBLE
        binding.tvDialogTitle.text = "发现新版本 ${info?.appVersionName ?: ""}"
        // When the update is forced, the popup is no longer focusable, and confirm is rewired to
        // open the download without dismissing, so the prompt stays up.
        if (force) {
            isFocusable = false
            binding.tvDialogConfirm.setOnClickListener { download() }
        }
    }
}
