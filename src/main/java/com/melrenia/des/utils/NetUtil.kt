/*
 * Tells whether the active network is Wi-Fi; with no active network, the check returns false.
 */
package com.melrenia.des.utils

import android.content.Context
import android.net.ConnectivityManager

object NetUtil {
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isWifi(context: Context): Boolean =
        context.getSystemService(ConnectivityManager::class.java)?.activeNetworkInfo?.type == ConnectivityManager.TYPE_WIFI
}
