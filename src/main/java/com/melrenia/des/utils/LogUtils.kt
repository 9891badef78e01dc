/*
 * Writes debug and error lines to Logcat, all tagged wzh.
 */
package com.melrenia.des.utils

import android.util.Log

object LogUtils {
    @JvmStatic
    fun logd(msg: String) {
        Log.d("wzh", msg)
    }

    @JvmStatic
    fun loge(e: Throwable, msg: String) {
        Log.e("wzh", msg, e)
    }
}
