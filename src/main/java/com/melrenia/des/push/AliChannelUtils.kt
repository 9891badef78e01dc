package com.melrenia.des.push

import com.melrenia.des.utils.LogUtils

/** The push channel; this build has no push SDK, so it only notes that the user is known. */
object AliChannelUtils {
    @JvmStatic
    fun init() {
        LogUtils.logd("push channel init")
    }
}
