package com.melrenia.des.utils

import android.content.pm.PackageManager
import com.melrenia.des.activity.BaseApplication

object SystemUtil {
    /** The store channel this build was published to (meta-data "CHANNEL"), else "official". */
    private val channel: String by lazy {
        val context = BaseApplication.context()
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        info.metaData?.getString("CHANNEL") ?: "official"
    }

    @JvmStatic
    fun getChannelName(): String = channel
}
